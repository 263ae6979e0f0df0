// A small working replacement for the society's server (context /api/): members, passwords,
// savings accounts, holdings, beneficiaries, menus and charge slabs come from stubs/data.json;
// transfers really move money (in memory) and refuse what the rules refuse. Form POSTs in, JSON out,
// with exactly the keys the app's screens read.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static localserver.StubServers.fmt;
import static localserver.StubServers.money;
import static localserver.StubServers.obj;

public final class SocietyServer {

    private static final class Account {
        final String no, member, upi, ifsc, atm;
        BigDecimal balance;

        Account(JSONObject a) {
            no = a.optString("AccountNo");
            member = a.optString("MemberCode");
            upi = a.optString("UPI");
            ifsc = a.optString("IFSCCode");
            atm = a.optString("ATMCardNo");
            balance = money(a.optString("Balance", "0"));
        }
    }

    private static final Map<String, String> HEADS = Map.of("Share", "Share", "RD", "RD Policy",
            "FD", "FD Policy", "MIS", "MIS Policy", "DD", "Daily Deposit", "Loan", "Loan", "GoldLoan", "Gold Loan");

    private static final Map<String, JSONObject> members = new LinkedHashMap<>();
    private static final Map<String, String> passwords = new LinkedHashMap<>();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final List<JSONObject> holdings = new ArrayList<>();
    /** Every beneficiary the society knows, by BenID (bank and UPI ones). */
    private static final Map<String, JSONObject> beneficiaries = new LinkedHashMap<>();
    /** Member code -> the BenIDs linked to that member. */
    private static final Map<String, Set<String>> links = new LinkedHashMap<>();
    private static JSONArray menus = new JSONArray();
    private static JSONArray slabs = new JSONArray();
    private static JSONArray payoutClients = new JSONArray();

    private SocietyServer() {
    }

    static synchronized void load(JSONObject data) {
        members.clear();
        passwords.clear();
        accounts.clear();
        holdings.clear();
        beneficiaries.clear();
        links.clear();
        for (JSONObject m : list(data.optJSONArray("members"))) {
            members.put(m.optString("MemberCode"), m);
            passwords.put(m.optString("MemberCode"), m.optString("Password"));
        }
        for (JSONObject a : list(data.optJSONArray("accounts"))) {
            accounts.put(a.optString("AccountNo"), new Account(a));
        }
        holdings.addAll(list(data.optJSONArray("holdings")));
        for (JSONObject b : list(data.optJSONArray("beneficiaries"))) {
            beneficiaries.put(b.optString("BenID"), b);
            for (String m : strings(b.optJSONArray("LinkedTo"))) {
                links.computeIfAbsent(m, k -> new LinkedHashSet<>()).add(b.optString("BenID"));
            }
        }
        menus = data.optJSONArray("menus") == null ? new JSONArray() : data.optJSONArray("menus");
        slabs = data.optJSONArray("chargeSlabs") == null ? new JSONArray() : data.optJSONArray("chargeSlabs");
        JSONObject payout = data.optJSONObject("payout");
        payoutClients = payout == null || payout.optJSONArray("clients") == null ? new JSONArray() : payout.optJSONArray("clients");
    }

    /** The objects of a JSON array (an empty list for null). */
    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i) != null) {
                out.add(a.optJSONObject(i));
            }
        }
        return out;
    }

    private static List<Account> accountsOf(String memberCode) {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.member.equals(memberCode)) {
                out.add(a);
            }
        }
        return out;
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    // ---- accessors for tests ----

    /** Current balance of a savings account (scale 2), or null when unknown. */
    public static synchronized BigDecimal balance(String accountNo) {
        Account a = accounts.get(accountNo);
        return a == null ? null : a.balance;
    }

    /** Current password of a member, or null when unknown. */
    public static synchronized String password(String memberCode) {
        return passwords.get(memberCode);
    }

    /** BenIDs linked to a member, in the order they were linked (empty when none). */
    public static synchronized List<String> beneficiariesOf(String memberCode) {
        return new ArrayList<>(links.getOrDefault(memberCode, Set.of()));
    }

    /** True when the society knows a beneficiary (bank or UPI) with this BenID. */
    public static synchronized boolean hasBeneficiary(String benId) {
        return beneficiaries.containsKey(benId);
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) throws Exception {
        String name = StubServers.endpoint(ex);
        Map<String, String> p = StubServers.form(ex);
        JSONObject answer;
        synchronized (SocietyServer.class) {
            answer = answer(name, p);
        }
        if (answer == null) {
            StubServers.send(ex, 404, "text/plain", "Unknown endpoint: " + name);
        } else {
            StubServers.sendJson(ex, answer);
        }
    }

    private static String p(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }

    private static JSONObject answer(String name, Map<String, String> p) {
        switch (name) {
            case "Login": return login(p);
            case "MainMenuList": return mainMenu(p);
            case "SubMenuList": return subMenu(p);
            case "ChangePassword": return changePassword(p);
            case "LoadDashboardSBDetails": return dashboard(p);
            case "LoadMemberDetailsForEntryForm": return memberDetails(p);
            case "LoadMemberSummary": return memberSummary(p);
            case "GetIntraTrfCreditorDetails": return creditor(p);
            case "InsertFundTransfer": return fundTransfer(p);
            case "LoadRealBankingDetails": return realBanking(p);
            case "GetSignature": return signature(p);
            case "VerifyMemberBeneficiary": return verifyBeneficiary(p);
            case "MemberBeneficiaryLink": return linkBeneficiary(p);
            case "InsertCashlessBeneficiary": return insertBeneficiary(p);
            case "MemberCashlessBeneficiaryInsert": return insertUpiBeneficiary(p);
            case "GetBeneficiaryList": return beneficiaryList(p);
            case "LoadMemberSavingsAccount": return savingsAccounts(p);
            case "LoadSBBalance": return sbBalance(p);
            case "GetBankingCharges": return charges(p);
            case "InsertNeftOrImps": return neftOrImps(p);
            default: return null;
        }
    }

    private static JSONObject login(Map<String, String> p) {
        String code = p(p, "MemberCode");
        JSONObject m = members.get(code);
        boolean ok = m != null && m.optString("MemberType").equalsIgnoreCase(p(p, "MemberType"))
                && passwords.get(code).equals(p.getOrDefault("Password", ""));
        if (!ok) {
            return obj("UserDetails", arr(obj("IsSuccess", 0)));
        }
        return obj("UserDetails", arr(obj("IsSuccess", 1,
                "GlobalBCode", m.optString("BranchCode"),
                "GlobalBranchName", m.optString("BranchName"),
                "GlobalUserCode", code,
                "GlobalUserName", m.optString("MemberName"),
                "UserType", m.optString("MemberType"),
                "CashLimit", m.optString("CashLimit"),
                "ChequeLimit", m.optString("ChequeLimit"),
                "GlobalMemberCode", code,
                "GlobalUserPic", m.optString("UserPic"),
                "BankingStatus", m.optString("BankingStatus"),
                "Mobile", m.optString("Mobile"),
                "Email", m.optString("Email"),
                "Address", m.optString("Address"))));
    }

    private static JSONObject mainMenu(Map<String, String> p) {
        if (!members.containsKey(p(p, "UserID")) || menus.length() == 0) {
            return obj("Error_Code", 1, "MainMenuList", new JSONArray());
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : list(menus)) {
            out.put(obj("mid", m.optString("mid"), "MenuName", m.optString("MenuName"),
                    "ImgName", m.optString("ImgName"), "isSubmenu", m.optInt("isSubmenu")));
        }
        return obj("Error_Code", 0, "MainMenuList", out);
    }

    private static JSONObject subMenu(Map<String, String> p) {
        JSONArray out = new JSONArray();
        if (members.containsKey(p(p, "UserID"))) {
            for (JSONObject m : list(menus)) {
                if (m.optString("mid").equals(p(p, "MenuId"))) {
                    for (JSONObject s : list(m.optJSONArray("subMenus"))) {
                        out.put(obj("mid", s.optString("mid"), "MenuName", s.optString("MenuName"),
                                "ImgName", s.optString("ImgName")));
                    }
                }
            }
        }
        return obj("Error_Code", out.length() == 0 ? 1 : 0, "SubMenuList", out);
    }

    private static JSONObject changePassword(Map<String, String> p) {
        String code = p(p, "MemberCode");
        String newPassword = p.getOrDefault("NewPassword", "");
        if (!members.containsKey(code)) {
            return obj("Error_Code", 1, "Msg", "Member not found");
        }
        if (!passwords.get(code).equals(p.getOrDefault("OldPassword", ""))) {
            return obj("Error_Code", 1, "Msg", "Current password is wrong");
        }
        if (newPassword.trim().isEmpty()) {
            return obj("Error_Code", 1, "Msg", "New password is required");
        }
        passwords.put(code, newPassword);
        return obj("Error_Code", 0, "Msg", "Password changed successfully");
    }

    private static JSONObject dashboard(Map<String, String> p) {
        String code = p(p, "MemberCode");
        JSONArray out = new JSONArray();
        for (Account a : accountsOf(code)) {
            out.put(obj("AccountNo", a.no, "MemberName", members.get(code).optString("MemberName"),
                    "SBBal", fmt(a.balance), "UPI", a.upi));
        }
        return obj("Error_Code", out.length() == 0 ? 1 : 0, "MemberDashboardSBAccount", out);
    }

    private static JSONObject memberDetails(Map<String, String> p) {
        String code = p(p, "MemberCode");
        JSONObject m = members.get(code);
        if (m == null) {
            return obj("Error_Code", 1, "MemberDetails", new JSONArray());
        }
        return obj("Error_Code", 0, "MemberDetails", arr(obj(
                "MemberCode", code,
                "MemberName", m.optString("MemberName"),
                "Address", m.optString("Address"),
                "Mobile", m.optString("Mobile"),
                "CCode", m.optString("BranchName"),
                "RegistrationDate", m.optString("RegistrationDate"),
                "DOB", m.optString("DOB"),
                "Age", age(m.optString("DOB")),
                "RelativeName", m.optString("RelativeName"),
                "RelativeRelation", m.optString("RelativeRelation"),
                "PAN", m.optString("PAN"),
                "Nominee", m.optString("Nominee"),
                "NAge", m.optString("NAge"),
                "NRelation", m.optString("NRelation"))));
    }

    private static String age(String dob) {
        try {
            LocalDate d = LocalDate.parse(dob, DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            return String.valueOf(Period.between(d, LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Counts leave out holdings with Status "Closed"; the rows list every holding. */
    private static JSONObject memberSummary(Map<String, String> p) {
        String code = p(p, "MemberCode");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject h : holdings) {
            if (h.optString("MemberCode").equals(code)) {
                mine.add(h);
            }
        }
        if (!members.containsKey(code) || mine.isEmpty()) {
            return obj("Error_Code", "1", "MemberSummaryReport", new JSONArray());
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject h : mine) {
            if (!"Closed".equalsIgnoreCase(h.optString("Status"))) {
                int n = "Share".equals(h.optString("Type")) ? h.optInt("Units", 1) : 1;
                counts.merge(h.optString("Type"), n, Integer::sum);
            }
        }
        BigDecimal sb = BigDecimal.ZERO;
        for (Account a : accountsOf(code)) {
            sb = sb.add(a.balance);
        }
        JSONArray rows = new JSONArray();
        for (JSONObject h : mine) {
            BigDecimal amount = money(h.optString("Amount"));
            rows.put(obj("ShareCnt", String.valueOf(counts.getOrDefault("Share", 0)),
                    "RDCnt", String.valueOf(counts.getOrDefault("RD", 0)),
                    "FDCnt", String.valueOf(counts.getOrDefault("FD", 0)),
                    "MISCnt", String.valueOf(counts.getOrDefault("MIS", 0)),
                    "DDCnt", String.valueOf(counts.getOrDefault("DD", 0)),
                    "SBBalance", fmt(sb),
                    "LoanCnt", String.valueOf(counts.getOrDefault("Loan", 0)),
                    "GoldLoanCnt", String.valueOf(counts.getOrDefault("GoldLoan", 0)),
                    "RHead", HEADS.getOrDefault(h.optString("Type"), h.optString("Type")),
                    "FieldVaule1", h.optString("No"),
                    "FieldVaule2", h.optString("Date"),
                    "FieldVaule3", amount == null ? h.optString("Amount") : fmt(amount),
                    "FieldVaule4", h.optString("Status")));
        }
        return obj("Error_Code", "0", "MemberSummaryReport", rows);
    }

    private static JSONObject creditor(Map<String, String> p) {
        Account a = accounts.get(p(p, "AccountNo"));
        if (a == null) {
            return obj("Error_Code", 1, "AccountDetails", new JSONArray());
        }
        JSONObject m = members.get(a.member);
        return obj("Error_Code", 0, "AccountDetails", arr(obj(
                "MemberName", m == null ? "" : m.optString("MemberName"),
                "Mobile", m == null ? "" : m.optString("Mobile"),
                "SBBal", fmt(a.balance))));
    }

    private static JSONObject fundTransfer(Map<String, String> p) {
        Account from = accounts.get(p(p, "FromSBAc"));
        Account to = accounts.get(p(p, "ToSBAc"));
        BigDecimal amount = money(p(p, "TAmount"));
        String error = null;
        if (from == null) {
            error = "Debit account not found";
        } else if (to == null) {
            error = "Credit account not found";
        } else if (from == to) {
            error = "Debit and credit account are the same";
        } else if (!from.member.equals(p(p, "UserId"))) {
            error = "Debit account does not belong to the user";
        } else if (amount == null || amount.signum() <= 0) {
            error = "Invalid amount";
        } else if (from.balance.compareTo(amount) < 0) {
            error = "Insufficient balance";
        }
        if (error != null) {
            return obj("InsertMsg", arr(obj("ErrorCode", 1, "ErrorMsg", error)));
        }
        from.balance = from.balance.subtract(amount);
        to.balance = to.balance.add(amount);
        return obj("InsertMsg", arr(obj("ErrorCode", 0, "ErrorMsg",
                "Rs. " + fmt(amount) + " transferred from A/c " + from.no + " to A/c " + to.no)));
    }

    private static JSONObject realBanking(Map<String, String> p) {
        Account a = accounts.get(p(p, "AccountNo"));
        if (a == null) {
            return obj("Error_Code", 1, "RealBankingDetails", new JSONArray());
        }
        return obj("Error_Code", 0, "RealBankingDetails", arr(obj("IFSCCode", a.ifsc, "UPI", a.upi, "ATMCardNo", a.atm)));
    }

    private static JSONObject signature(Map<String, String> p) {
        for (JSONObject c : list(payoutClients)) {
            if (c.optString("clientId").equals(p(p, "clientId")) && c.optString("keyId").equals(p(p, "keyId"))) {
                return obj("success", "1", "signature", StubServers.signature(c.optString("keySecret"), c.optString("clientId")));
            }
        }
        return obj("success", "0", "message", "Invalid client");
    }

    private static JSONObject byBankAccount(String bankAccount) {
        for (JSONObject b : beneficiaries.values()) {
            if (!bankAccount.isEmpty() && b.optString("BankAccount").equals(bankAccount)) {
                return b;
            }
        }
        return null;
    }

    private static JSONObject verifyBeneficiary(Map<String, String> p) {
        JSONObject b = byBankAccount(p(p, "BankAcno"));
        if (b == null) {
            return obj("Error_Code", "0", "VerifyMsg", arr(obj("Cnt", "0")));
        }
        return obj("Error_Code", "0", "VerifyMsg", arr(obj("Cnt", "1",
                "BenName", b.optString("BenName"), "EmailID", b.optString("EmailID"), "Mobile", b.optString("Mobile"),
                "BankAccount", b.optString("BankAccount"), "IFSC", b.optString("IFSC"),
                "Address", b.optString("Address"), "VPA", b.optString("VPA"))));
    }

    private static JSONObject linkBeneficiary(Map<String, String> p) {
        JSONObject b = byBankAccount(p(p, "BankAcno"));
        String code = p(p, "MemberCode");
        String error = null;
        if (b == null) {
            error = "Beneficiary not found";
        } else if (!members.containsKey(code)) {
            error = "Member not found";
        } else if (links.getOrDefault(code, Set.of()).contains(b.optString("BenID"))) {
            error = "Beneficiary already linked";
        }
        if (error != null) {
            return obj("Error_Code", "0", "LinkMsg", arr(obj("ErrorCode", "1", "Msg", error)));
        }
        links.computeIfAbsent(code, k -> new LinkedHashSet<>()).add(b.optString("BenID"));
        return obj("Error_Code", "0", "LinkMsg", arr(obj("ErrorCode", "0", "Msg", "Beneficiary linked successfully")));
    }

    private static JSONObject insertBeneficiary(Map<String, String> p) {
        String benId = p(p, "BenID");
        String code = p(p, "MCode");
        boolean ok = !benId.isEmpty() && !beneficiaries.containsKey(benId) && members.containsKey(code)
                && !p(p, "Name").isEmpty() && !(p(p, "bankAccount").isEmpty() && p(p, "UPIID").isEmpty());
        if (!ok) {
            return obj("Error_Code", "0", "BeneficiaryInsert", arr(obj("ErrorCode", "1")));
        }
        storeBeneficiary(benId, p);
        links.computeIfAbsent(code, k -> new LinkedHashSet<>()).add(benId);
        return obj("Error_Code", "0", "BeneficiaryInsert", arr(obj("ErrorCode", "0")));
    }

    /** Keeps a beneficiary from the form fields both inserts send (a UPI payee has no bank fields). */
    private static void storeBeneficiary(String benId, Map<String, String> p) {
        beneficiaries.put(benId, obj("BenID", benId, "BenName", p(p, "Name"), "EmailID", p(p, "email"),
                "Mobile", p(p, "phone"), "BankAccount", p(p, "bankAccount"), "IFSC", p(p, "ifsc"),
                "Address", p(p, "Address"), "VPA", p(p, "UPIID")));
    }

    /** A UPI payee from scan-and-pay: known to the society, linked to no member. */
    private static JSONObject insertUpiBeneficiary(Map<String, String> p) {
        String benId = p(p, "BenID");
        if (benId.isEmpty() || beneficiaries.containsKey(benId) || p(p, "UPIID").isEmpty()) {
            return obj("Error_Code", 0, "ScanPayBeneficiaryInsert", arr(obj("ErrorCode", 1, "BenID", benId)));
        }
        storeBeneficiary(benId, p);
        return obj("Error_Code", 0, "ScanPayBeneficiaryInsert", arr(obj("ErrorCode", 0, "BenID", benId)));
    }

    private static JSONObject beneficiaryList(Map<String, String> p) {
        JSONArray out = new JSONArray();
        for (String id : links.getOrDefault(p(p, "MemberCode"), Set.of())) {
            JSONObject b = beneficiaries.get(id);
            out.put(obj("BenID", id, "BenName", b.optString("BenName"), "EmailID", b.optString("EmailID"),
                    "Mobile", b.optString("Mobile"), "BankAccount", b.optString("BankAccount"),
                    "IFSC", b.optString("IFSC"), "VPA", b.optString("VPA")));
        }
        return obj("Error_Code", out.length() == 0 ? "1" : "0", "BeneficiaryList", out);
    }

    private static JSONObject savingsAccounts(Map<String, String> p) {
        JSONArray out = new JSONArray();
        for (Account a : accountsOf(p(p, "MemberCode"))) {
            out.put(obj("Accountno", a.no));
        }
        return obj("Error_Code", out.length() == 0 ? 1 : 0, "MemberSBList", out);
    }

    private static JSONObject sbBalance(Map<String, String> p) {
        Account a = accounts.get(p(p, "AccountNo"));
        if (a == null) {
            return obj("Error_Code", 1, "SBBalance", new JSONArray());
        }
        return obj("Error_Code", 0, "SBBalance", arr(obj("BALANCE", fmt(a.balance))));
    }

    /** The first slab of (Head, PayMode), in data order (ascending UpTo), whose UpTo >= amount; UpTo null means no limit. */
    private static JSONObject charges(Map<String, String> p) {
        BigDecimal amount = money(p(p, "Amount"));
        for (JSONObject s : list(slabs)) {
            if (amount != null && amount.signum() > 0
                    && s.optString("Head").equalsIgnoreCase(p(p, "Head")) && s.optString("PayMode").trim().equalsIgnoreCase(p(p, "PayMode"))
                    && (s.isNull("UpTo") || amount.compareTo(money(s.optString("UpTo"))) <= 0)) {
                return obj("Error_Code", "0", "Charges", arr(obj("Charges", s.optDouble("Charges"))));
            }
        }
        return obj("Error_Code", "1", "Charges", new JSONArray());
    }

    /** Type "withdrawal" debits the account (amount incl. charges); "deposit" credits it back when the payout failed. */
    private static JSONObject neftOrImps(Map<String, String> p) {
        Account a = accounts.get(p(p, "AccountNo"));
        BigDecimal amount = money(p(p, "Amount"));
        boolean deposit = p(p, "Type").equalsIgnoreCase("deposit");
        String error = null;
        if (a == null) {
            error = "Account not found";
        } else if (!p(p, "UserName").isEmpty() && !a.member.equals(p(p, "UserName"))) {
            error = "Account does not belong to the user";
        } else if (amount == null || amount.signum() <= 0) {
            error = "Invalid amount";
        } else if (!deposit && !p(p, "Type").equalsIgnoreCase("withdrawal")) {
            error = "Unknown transaction type";
        } else if (!deposit && a.balance.compareTo(amount) < 0) {
            error = "Insufficient balance";
        }
        if (error != null) {
            return obj("Error_Code", "0", "InsertMsg", arr(obj("ErrorCode", "1", "Msg", error)));
        }
        a.balance = deposit ? a.balance.add(amount) : a.balance.subtract(amount);
        return obj("Error_Code", "0", "InsertMsg", arr(obj("ErrorCode", "0", "Msg",
                "Rs. " + fmt(amount) + (deposit ? " credited to A/c " : " debited from A/c ") + a.no
                        + (p(p, "BenName").isEmpty() ? "" : " for " + p(p, "BenName")))));
    }
}
