/*
 * Re-lays an existing PDF onto fresh A4 pages with iText, optionally adding a centred text header
 * and a "Page n of N" footer. Each source page is imported as a template and drawn at the page
 * origin, then the footer text is written over it directly. The header comes from the document's
 * HeaderFooter, so it must be set before the document is opened.
 */
package com.ralvovio.emdt.utils;

import com.ralvovio.util.StringUtils;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PDFUtils {

    /**
     * Add the header and page number footer to pages.
     *
     * @param pdfBytes
     *            - pdfFile content.
     * @param headerString
     *            - Header String.
     * @param addPageNumbers
     *            - whether to write page numbers at the bottom of each page.
     * @return - bytearray of file, having header and footer work.
     *
     */
    public static byte[] addHeaderAndFooter(byte[] pdfBytes, String headerString,
            boolean addPageNumbers) {

        // Target file to be modified.
        Document document = new Document(PageSize.A4);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BaseFont bf_helvetica;
        PdfWriter pdfWriter = null;
        try {
            // Helvetica in CP1252, not embedded, serves both the 10pt header and the 8pt page
            // numbers.
            bf_helvetica = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
            pdfWriter = PdfWriter.getInstance(document, baos);

            // Create a Phrase.
            if (StringUtils.isNotEmpty(headerString)) {
                Font headerFont = new Font(bf_helvetica);
                headerFont.setSize(10);
                // It is set before open so it appears from the first page; false turns off iText's
                // automatic numbering within the header.
                HeaderFooter header = new HeaderFooter(new Phrase(headerString, headerFont), false);
                header.setBorder(0);
                header.setAlignment(Element.ALIGN_CENTER);
                document.setHeader(header);
            }
            // Create the document
            document.open();
            // Read the source.
            PdfReader pdfReader = new PdfReader(pdfBytes);

            // Accessing the page and re-writing it.

            PdfContentByte cb = pdfWriter.getDirectContent();

            int pageOfCurrentReaderPDF = 0;
            int currentPageNumber = 0;

            // Source pages are numbered from 1, so the counter is increased before importing. A
            // three-page source gives imports 1, 2 and 3, with footers "Page 1 of 3" through "Page
            // 3 of 3".
            while (pageOfCurrentReaderPDF < pdfReader.getNumberOfPages()) {
                // Add a new page to the pdf

                if (pageOfCurrentReaderPDF > 0) {
                    // open() already started the first page, so a new page is requested only
                    // before the second and later imports.
                    document.newPage();
                }

                pageOfCurrentReaderPDF = pageOfCurrentReaderPDF + 1;
                currentPageNumber++;

                // Access the page from source pdf.
                PdfImportedPage page = pdfWriter
                        .getImportedPage(pdfReader, pageOfCurrentReaderPDF);
                // The page is drawn at the origin without scaling, so a source page larger than A4
                // is cut off and a smaller one leaves blank space.
                cb.addTemplate(page, 0, 0);
                if (addPageNumbers) {
                    cb.beginText();
                    cb.setFontAndSize(bf_helvetica, 8);
                    // The footer text is centred on fixed coordinates, whatever the source page
                    // size.
                    cb.showTextAligned(Element.ALIGN_CENTER, "Page " + currentPageNumber + " of "
                            + pdfReader.getNumberOfPages(), 520, 5, 0);
                    cb.endText();
                }

            }
            // flush and close the stream.
            pdfWriter.flush();
            document.close();
            pdfWriter.close();
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // On a DocumentException or IOException the failure is rethrown as an unchecked exception,
        // so no incomplete or empty PDF is returned.
        return baos.toByteArray();
    }
}
