package com.dortevik.app.statements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Account statements: the accounts with their monthly statements, and one statement saved as a PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class StatementsJobTest {

    @Test
    public void aStatementOfLastMonthIsListedAndSavedAsAPdf() throws Exception {
        String lastMonth = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US).format(YearMonth.now().minusMonths(1)) + " Statement";
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Statements");
            assertTrue("the accounts with statements are listed",
                    app.waitFor(() -> app.texts().contains("Everyday Checking *3456"), 10000));
            assertTrue(app.texts().contains("High Yield Savings *4321"));
            assertTrue("the auto loan has no statements", !app.texts().contains("Auto Loan *7654"));

            app.pressItem("groupings_listview", "Everyday Checking *3456");
            assertTrue("the account's statements show", app.waitFor(() -> app.texts().contains(lastMonth), 10000));
            app.pressItem("groupings_listview", lastMonth);

            assertTrue("the app offers to save the downloaded statement", app.waitFor(
                    () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.settle();
            assertTrue("the saved statement is handed to a PDF viewer, of which there is none here",
                    app.texts().contains("No app to show PDF files is installed."));

            // The app names the file after the account number and the statement's id.
            File saved = new File(AppDriver.context().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "statement.1000123456.ST34561.pdf");
            assertTrue(saved + " is written", saved.exists());
            String pdf = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(pdf.startsWith("%PDF-"));
            assertTrue(pdf.trim().endsWith("%%EOF"));
            assertTrue(pdf.contains("(First United Bank - " + lastMonth + ") Tj"));
            assertTrue(pdf.contains("(Everyday Checking *3456) Tj"));
            assertTrue(pdf.contains("Closing balance "));
            assertEquals(3, app.server.bank().accounts.get("1000123456").statements.size());
        }
    }
}
