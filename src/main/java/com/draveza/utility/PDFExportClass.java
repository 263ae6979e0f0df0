package com.draveza.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Prints a view (a receipt layout that is not on screen) into a one-page PDF in Downloads.
 */
public class PDFExportClass {
    private static final String TAG = "PDFExportClass";
    // Room kept above the view image for the company name and the logo
    private static final float HEADER_SPACE = 120f;

    /**
     * Lays the view out at width x height pixels, draws it and writes it under a header with the
     * company name (and the logo when given) to Downloads/fileName.pdf. The file is returned even
     * when writing failed; the failure is logged.
     */
    public static File exportToPdfNormalView(View view, Bitmap logo, int width, int height, String companyName,
                                             String fileName, Rectangle pageSize) {
        // Downloads under the external storage root, which provider_paths.xml (external-path) shares
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "exportToPdfNormalView: cannot create " + dir);
        }
        File file = new File(dir, fileName + ".pdf");

        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        Document document = new Document(pageSize);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            PdfWriter.getInstance(document, outputStream);
            document.open();

            Paragraph header = new Paragraph(companyName,
                    new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD));
            header.setAlignment(Element.ALIGN_CENTER);
            document.add(header);

            if (logo != null) {
                Image logoImage = Image.getInstance(toPng(logo));
                logoImage.scaleToFit(60f, 60f);
                logoImage.setAlignment(Element.ALIGN_CENTER);
                document.add(logoImage);
            }

            Image viewImage = Image.getInstance(toPng(bitmap));
            viewImage.scaleToFit(pageSize.getWidth() - document.leftMargin() - document.rightMargin(),
                    pageSize.getHeight() - document.topMargin() - document.bottomMargin() - HEADER_SPACE);
            viewImage.setAlignment(Element.ALIGN_CENTER);
            document.add(viewImage);

            document.close();
        } catch (Exception e) {
            Log.e(TAG, "exportToPdfNormalView: writing " + file + " failed", e);
        } finally {
            bitmap.recycle();
        }
        return file;
    }

    private static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
