// A plain stand-in for the payout gateway (Cashfree payouts style), context /payout/v1/:
// authorize -> bearer token, verifyToken, addBeneficiary, getBalance, requestTransfer. Clients,
// secrets, key secrets and the opening balance come from the "payout" section of stubs/data.json;
// each client starts out holding every beneficiary of the society data. Answers are always HTTP 200
// with {"status","subCode","message","data"}.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static localserver.StubServers.fmt;
import static localserver.StubServers.money;
import static localserver.StubServers.obj;

public final class PayoutGateway {

    private static final Map<String, JSONObject> clients = new LinkedHashMap<>();
    /** token -> client id */
    private static final Map<String, String> tokens = new HashMap<>();
    /** client id -> (beneId -> beneficiary); each client (IMPS, NEFT account) has its own list. */
    private static final Map<String, Map<String, JSONObject>> beneficiaries = new HashMap<>();
    /** transferId -> {beneId, amount, transferMode, referenceId, utr, clientId} */
    private static final Map<String, JSONObject> transfers = new LinkedHashMap<>();
    private static BigDecimal balance = BigDecimal.ZERO;
    private static long nextReference = 1;

    private PayoutGateway() {
    }

    static synchronized void load(JSONObject data) {
        clients.clear();
        tokens.clear();
        beneficiaries.clear();
        transfers.clear();
        nextReference = 1;
        JSONObject payout = data.optJSONObject("payout");
        balance = payout == null ? null : money(payout.optString("openingBalance", "0"));
        if (balance == null) {
            balance = money("0");
        }
        for (JSONObject c : SocietyServer.list(payout == null ? null : payout.optJSONArray("clients"))) {
            clients.put(c.optString("clientId"), c);
            Map<String, JSONObject> held = new LinkedHashMap<>();
            for (JSONObject b : SocietyServer.list(data.optJSONArray("beneficiaries"))) {
                held.put(b.optString("BenID"), obj("beneId", b.optString("BenID"), "name", b.optString("BenName"),
                        "email", b.optString("EmailID"), "phone", b.optString("Mobile"),
                        "bankAccount", b.optString("BankAccount"), "ifsc", b.optString("IFSC"),
                        "address1", b.optString("Address"), "vpa", b.optString("VPA")));
            }
            beneficiaries.put(c.optString("clientId"), held);
        }
    }

    // ---- accessors for tests ----

    /** The available balance (scale 2). */
    public static synchronized BigDecimal balance() {
        return balance;
    }

    /** True when any client holds a beneficiary with this id. */
    public static synchronized boolean hasBeneficiary(String beneId) {
        for (Map<String, JSONObject> held : beneficiaries.values()) {
            if (held.containsKey(beneId)) {
                return true;
            }
        }
        return false;
    }

    /** The amounts ("500.00") transferred to a beneficiary, in order. */
    public static synchronized List<String> transfersTo(String beneId) {
        List<String> out = new ArrayList<>();
        for (JSONObject t : transfers.values()) {
            if (t.optString("beneId").equals(beneId)) {
                out.add(t.optString("amount"));
            }
        }
        return out;
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) throws Exception {
        String name = StubServers.endpoint(ex);
        String method = ex.getRequestMethod();
        String body = StubServers.body(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.trim().startsWith("Bearer ") ? auth.trim().substring(7).trim() : "";
        JSONObject answer;
        synchronized (PayoutGateway.class) {
            String wanted = name.equals("getBalance") ? "GET" : "POST";
            if (!List.of("authorize", "verifyToken", "addBeneficiary", "getBalance", "requestTransfer").contains(name)) {
                answer = error("404", "Unknown endpoint " + name);
            } else if (!method.equalsIgnoreCase(wanted)) {
                answer = error("405", "Use " + wanted + " for " + name);
            } else if (name.equals("authorize")) {
                answer = authorize(ex.getRequestHeaders().getFirst("X-Client-Id"),
                        ex.getRequestHeaders().getFirst("X-Client-Secret"), ex.getRequestHeaders().getFirst("X-Cf-Signature"));
            } else if (!tokens.containsKey(token)) {
                answer = error("403", "Token is not valid");
            } else {
                String client = tokens.get(token);
                switch (name) {
                    case "verifyToken": answer = success("Token is valid", new JSONObject()); break;
                    // This stub reports one value as both the ledger balance and the available
                    // balance, while the real gateway reports the two separately, and they can
                    // differ.
                    case "getBalance": answer = success("Ledger balance for the account",
                            obj("balance", fmt(balance), "availableBalance", fmt(balance))); break;
                    case "addBeneficiary": answer = addBeneficiary(client, json(body)); break;
                    default: answer = requestTransfer(client, json(body));
                }
            }
        }
        StubServers.sendJson(ex, answer);
    }

    private static JSONObject json(String body) {
        try {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject success(String message, JSONObject data) {
        return obj("status", "SUCCESS", "subCode", "200", "message", message, "data", data);
    }

    private static JSONObject error(String subCode, String message) {
        return obj("status", "ERROR", "subCode", subCode, "message", message, "data", new JSONObject());
    }

    private static JSONObject authorize(String clientId, String secret, String signature) {
        JSONObject c = clientId == null ? null : clients.get(clientId.trim());
        if (c == null || secret == null || !c.optString("clientSecret").equals(secret.trim())) {
            return error("403", "Invalid clientId and clientSecret combination");
        }
        if (signature == null || !StubServers.signature(c.optString("keySecret"), c.optString("clientId")).equals(signature.trim())) {
            return error("403", "Signature mismatch");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, c.optString("clientId"));
        return success("Token generated", obj("token", token, "expiry", System.currentTimeMillis() / 1000 + 3600));
    }

    private static JSONObject addBeneficiary(String client, JSONObject b) {
        if (b == null) {
            return error("422", "Request body is not valid JSON");
        }
        String beneId = b.optString("beneId").trim();
        boolean bank = !b.optString("bankAccount").trim().isEmpty() && !b.optString("ifsc").trim().isEmpty();
        boolean upi = !b.optString("vpa").trim().isEmpty();
        if (beneId.isEmpty() || b.optString("name").trim().isEmpty()) {
            return error("422", "Please provide a valid beneId and name");
        }
        if (!bank && !upi) {
            return error("422", "Please provide bankAccount and ifsc, or vpa");
        }
        Map<String, JSONObject> held = beneficiaries.computeIfAbsent(client, k -> new LinkedHashMap<>());
        if (held.containsKey(beneId)) {
            return error("409", "Beneficiary Id already exists");
        }
        held.put(beneId, b);
        return success("Beneficiary added successfully", new JSONObject());
    }

    private static JSONObject requestTransfer(String client, JSONObject t) {
        if (t == null) {
            return error("422", "Request body is not valid JSON");
        }
        String beneId = t.optString("beneId").trim();
        String transferId = t.optString("transferId").trim();
        String mode = t.optString("transferMode").trim().isEmpty() ? "banktransfer" : t.optString("transferMode").trim().toLowerCase();
        BigDecimal amount = money(t.optString("amount"));
        JSONObject b = beneficiaries.getOrDefault(client, Map.of()).get(beneId);
        if (b == null) {
            return error("404", "Beneficiary does not exist");
        }
        if (transferId.isEmpty()) {
            return error("422", "Please provide a valid transferId");
        }
        if (transfers.containsKey(transferId)) {
            return error("409", "Transfer Id already exists");
        }
        if (amount == null || amount.signum() <= 0) {
            return error("422", "Please provide a valid amount");
        }
        if (mode.equals("upi") ? b.optString("vpa").trim().isEmpty()
                : !List.of("banktransfer", "imps", "neft").contains(mode) || b.optString("bankAccount").trim().isEmpty()) {
            return error("422", "Transfer mode " + mode + " is not possible for this beneficiary");
        }
        if (amount.compareTo(balance) > 0) {
            return error("412", "Insufficient balance in the account");
        }
        balance = balance.subtract(amount);
        long n = nextReference++;
        String reference = String.valueOf(1000000 + n);
        String utr = String.format("UTR%012d", n);
        transfers.put(transferId, obj("beneId", beneId, "amount", fmt(amount), "transferMode", mode,
                "referenceId", reference, "utr", utr, "clientId", client));
        return success("Transfer completed successfully", obj("referenceId", reference, "utr", utr, "acknowledged", 1));
    }
}
