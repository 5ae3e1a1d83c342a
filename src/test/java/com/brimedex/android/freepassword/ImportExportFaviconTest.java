/*
 * Robolectric tests with native graphics covering CSV export and import through the list menu and
 * its dialogs, the CSV importer called directly, favicon fetching from a local HTTP server, and
 * the password content provider. setUp chooses a pattern and caches its key. add encrypts with
 * that key before inserting, and rows decrypts with it, so tests compare clear
 * "title|url|username|password|notes" strings. serve starts a server on demand that answers from
 * the served map, and tearDown stops it. The import helpers join the activity's importThread, read
 * by reflection, so assertions run after the background import ends.
 */
package com.brimedex.android.freepassword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import au.com.bytecode.opencsv.CSVReader;
import com.brimedex.android.importer.TinyPasswordCsvImporter;
import com.brimedex.android.utils.FaviconUtil;
import com.brimedex.android.utils.ImageUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportExportFaviconTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = ctx.getContentResolver();
    /**
     * One fixed file is used by the export, by the import and by write.
     */
    private final File csv = new File(Environment.getExternalStorageDirectory(), "tinypassword.csv");
    /**
     * Maps request paths to response bodies. The server handler reads it on each request, so
     * entries must be put in before the URL is fetched.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    private HttpServer server;
    /**
     * Refreshed after a pattern change so rows decrypts with the current key.
     */
    private byte[] key;

    @Before
    public void setUp() {
        TestPatterns.choosePattern(ctx);
        key = SimpleCrypto.getMasterPassword(ctx);
        // Creates the storage directory so later file writes succeed.
        csv.getParentFile().mkdirs();
    }

    @After
    public void tearDown() {
        // server is only set when a test called serve.
        if (server != null) {
            server.stop(0);
        }
    }

    // Job: Export CSV writes the header and the decrypted fields.
    @Test
    public void exportWritesDecryptedCsv() throws Exception {
        // The notes hold a comma and a double quote to check that CSV quoting survives the round
        // trip.
        add("Bank", "bank/login", "alice", "s3cret", "pin, 12\"34");
        CredentialsList list = openList();
        TestScreens.menu(list, R.string.export_csv);
        assertEquals(ctx.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        CSVReader reader = new CSVReader(new FileReader(csv));
        // The header is lower-cased before comparing, so only names and order are checked.
        assertEquals("[title, url, username, password, notes]",
                Arrays.toString(reader.readNext()).toLowerCase());
        assertEquals("[Bank, bank/login, alice, s3cret, pin, 12\"34]", Arrays.toString(reader.readNext()));
        // Exactly one data row follows the header.
        assertNull(reader.readNext());
    }

    // Job: Import CSV of the exported file keeps (No) or deletes (Yes, Yes) the entries, or is cancelled (Yes, No).
    @Test
    public void importBringsBackExportedEntriesKeepingOrDeleting() throws Exception {
        add("Bank", "bank", "alice", "pw1", "n1");
        add("Mail", "", "bob", "pw2", "");
        CredentialsList list = openList();
        TestScreens.menu(list, R.string.export_csv);
        // A decrypted snapshot of the two rows, taken before any import.
        List<String> exported = rows();
        // The Negative button keeps the existing entries, so each exported row appears twice.
        importCsv(list, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Added 2 entries", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(exported.get(0), exported.get(0), exported.get(1), exported.get(1)), rows());
        assertEquals(4, list.getListView().getAdapter().getCount());
        // Positive then Negative cancels the import, leaving the 4 rows as they were.
        importCsv(list, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(4, rows().size());
        // Positive twice deletes the existing entries and then imports, so the rows equal the
        // export again and the list shows 2.
        importCsv(list, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Added 2 entries", ShadowToast.getTextOfLatestToast());
        assertEquals(exported, rows());
        assertEquals(2, list.getListView().getAdapter().getCount());
    }

    // Rule: a missing file and a file with a bad header are refused with their messages.
    @Test
    public void importRefusesMissingFileAndBadHeader() throws Exception {
        CredentialsList list = openList();
        TestScreens.menu(list, R.string.import_csv);
        // The missing-file message is followed by a space and the file path.
        assertEquals(ctx.getString(R.string.import_file_missing) + " " + csv.getPath(),
                ShadowToast.getTextOfLatestToast());
        // The header starts with "name" instead of "title", so the file is refused and nothing is
        // added.
        write("name,url,username,password,notes", "Bank,u,a,p,n");
        importCsv(list, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("File is not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
    }

    // Rule: pausing the list does not wait for a running import, which still adds every row.
    @Test
    public void pauseDuringImportDoesNotWait() throws Exception {
        List<String> lines = new ArrayList<>(Collections.singletonList("title,url,username,password,notes"));
        // 3000 lines keep the import running long enough that the thread is still alive at pause.
        for (int i = 0; i < 3000; i++) {
            lines.add("t" + i + ",u,a,p,n");
        }
        Files.write(csv.toPath(), lines);
        ActivityController<CredentialsList> controller = Robolectric.buildActivity(CredentialsList.class);
        SecurityManager.login(controller.get());
        CredentialsList list = controller.setup().get();
        TestScreens.menu(list, R.string.import_csv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Thread thread = ReflectionHelpers.getField(list, "importThread");
        // pause must return while the import thread is still alive. The join then waits up to 60
        // s, and every row must be present after resume.
        controller.pause();
        assertTrue(thread.isAlive());
        thread.join(60000);
        controller.resume();
        assertEquals(3000, rows().size());
    }

    // Rule: the importer skips lines of fewer than 2 fields and blank titles, and pads 2 to 4 fields.
    @Test
    public void importerSkipsShortLinesAndBlankTitles() throws Exception {
        TinyPasswordCsvImporter importer = new TinyPasswordCsvImporter();
        PasswordProvider.DatabaseHelper db = new PasswordProvider.DatabaseHelper(ctx);
        // "Lonely" has one field and ",u,a,p,n" has a blank title, so both are skipped. "Site,u,a"
        // is padded with an empty password and notes, and "Full" drops its sixth field, which
        // gives 2 entries.
        write("title,url,username,password,notes", "Lonely", ",u,a,p,n", "Site,u,a", "Full,u,a,p,n,extra");
        // The importer is called directly with null as its second argument.
        assertEquals("Added 2 entries", importer.importCsv(ctx, null, db, csv));
        assertEquals(Arrays.asList("Full|u|a|p|n", "Site|u|a||"), rows());
        write("title,url,username,password,notes", "Lonely");
        // A file whose lines are all skipped gives the no-entries message.
        assertEquals(ctx.getString(R.string.import_no_entries), importer.importCsv(ctx, null, db, csv));
    }

    // Rule: an importer used again after the pattern changed encrypts with the new key.
    @Test
    public void importAfterPatternChangeUsesNewKey() throws Exception {
        TinyPasswordCsvImporter importer = new TinyPasswordCsvImporter();
        PasswordProvider.DatabaseHelper db = new PasswordProvider.DatabaseHelper(ctx);
        write("title,url,username,password,notes", "Bank,u,a,p,n");
        importer.importCsv(ctx, null, db, csv);
        // The first import used the old key. The new pattern changes the key, and key is reread so
        // rows decrypts with the new one.
        new LockPatternUtils(resolver, ctx).saveLockPattern(
                LockPatternUtils.stringToPattern(TestPatterns.toPatternString(6, 3, 0, 1)));
        key = SimpleCrypto.getMasterPassword(ctx);
        // The same importer instance imports again, and both rows must decrypt under the new key.
        importer.importCsv(ctx, null, db, csv);
        assertEquals(Arrays.asList("Bank|u|a|p|n", "Bank|u|a|p|n"), rows());
    }

    // Rule: the importer accepts only the five header names, in order, in any case.
    @Test
    public void importerSupportsOnlyTheFiveColumnHeader() throws Exception {
        TinyPasswordCsvImporter importer = new TinyPasswordCsvImporter();
        // Header names match in any letter case.
        write("TITLE,Url,username,PASSWORD,notes");
        assertTrue(importer.supports(ctx, csv, new StringBuffer()));
        // A header with four names is refused.
        write("title,url,username,password");
        assertFalse(importer.supports(ctx, csv, new StringBuffer()));
        // Swapping title and url is refused, because order matters.
        write("url,title,username,password,notes");
        assertFalse(importer.supports(ctx, csv, new StringBuffer()));
        // An empty file, with no header, is refused.
        write();
        assertFalse(importer.supports(ctx, csv, new StringBuffer()));
    }

    // Job: the list shows the icon a site links to, and the default icon for a URL without a host.
    @Test
    public void listShowsFetchedFaviconOrDefault() throws Exception {
        // A red 16x16 bitmap with one blue pixel at (3, 5). PNG is lossless, so sameAs can spot
        // any change to that pixel.
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        icon.setPixel(3, 5, Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The page links its icon at /i/fav.png, which is served as the PNG bytes below.
        served.put("/", "<html><head><link rel=\"icon\" href=\"/i/fav.png\"></head></html>".getBytes());
        served.put("/i/fav.png", png.toByteArray());
        String url = serve() + "/";
        add("Alpha", url, "a", "p", "");
        // "nohost" has no host, so this row should get the default icon.
        add("Beta", "nohost", "b", "p", "");
        ListView lv = TestScreens.layOut(openList().getListView());
        ImageView fetched = lv.getChildAt(0).findViewById(R.id.favicon);
        // Polls up to 400 times at 25 ms, about 10 s, idling the main looper so the loader's
        // result reaches the view.
        for (int i = 0; i < 400 && fetched.getDrawable() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The fetched icon is also stored under the page url.
        assertTrue(ImageUtils.imageByUrlExists(ctx, url));
        assertTrue(icon.sameAs(((BitmapDrawable) fetched.getDrawable()).getBitmap()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) lv.getChildAt(1).findViewById(R.id.favicon)).getDrawable()).getBitmap();
        // The second row must show the bundled R.drawable.favicon.
        assertTrue(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.favicon).sameAs(shown));
    }

    // Rule: a recycled row shows its new url's icon, and the default for an empty url, while the old url still loads.
    @Test
    public void recycledRowShowsIconOfItsNewUrl() throws Exception {
        served.put("/a", "<link rel=\"icon\" href=\"/a.png\">".getBytes());
        served.put("/b", "<link rel=\"icon\" href=\"/b.png\">".getBytes());
        // /c serves the same page as /a, so its icon is the red /a.png.
        served.put("/c", served.get("/a"));
        served.put("/a.png", png(Color.RED));
        served.put("/b.png", png(Color.BLUE));
        String base = serve();
        // One standalone row view is reused. Pointing it at /a and then at once at /b must end
        // with /b's blue icon.
        ImageView row = View.inflate(ctx, R.layout.password_list_item, null).findViewById(R.id.favicon);
        row.setImageURI(Uri.parse(base + "/a"));
        row.setImageURI(Uri.parse(base + "/b"));
        settle(row, base + "/b");
        assertNotNull("no icon for the new url", row.getDrawable());
        assertEquals(Color.BLUE, ((BitmapDrawable) row.getDrawable()).getBitmap().getPixel(0, 0));
        row.setImageURI(Uri.parse(base + "/c"));
        // Switching from /c to an empty url must end on the default icon, even though settle waits
        // for /c's red icon to be stored.
        row.setImageURI(Uri.parse(""));
        settle(row, base + "/c");
        Bitmap shown = ((BitmapDrawable) row.getDrawable()).getBitmap();
        assertTrue("empty url shows another url's icon",
                BitmapFactory.decodeResource(ctx.getResources(), R.drawable.favicon).sameAs(shown));
    }

    // Rule: a relative icon link is resolved against the page; without one, /favicon.ico is used.
    @Test
    public void faviconUrlResolvesRelativeLinkOrFallsBack() throws Exception {
        served.put("/dir/page.html", "<link rel=\"shortcut icon\" href=\"img/fav.png\">".getBytes());
        served.put("/", "<html><head><title>none</title></head></html>".getBytes());
        String base = serve();
        // The relative href "img/fav.png" resolves against /dir/page.html to /dir/img/fav.png.
        assertEquals(base + "/dir/img/fav.png", FaviconUtil.getFaviconUrl(base + "/dir/page.html"));
        // The root page has no icon link, so the result is /favicon.ico on that host.
        assertEquals(base + "/favicon.ico", FaviconUtil.getFaviconUrl(base + "/"));
    }

    // Job: Refresh favicon in the editor drops the stored icon; a store that cannot be written says so.
    @Test
    public void refreshFaviconDropsStoredIcon() throws Exception {
        String url = "http://127.0.0.1/";
        long id = ContentUris.parseId(add("Bank", url, "a", "p", ""));
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The icon is stored directly, so no fetch is involved.
        assertTrue(ImageUtils.saveBitmapByUrl(ctx, icon, url));
        CredentialsList list = openList();
        // The click passes a null view and the inserted row's id.
        list.getListView().performItemClick(null, 0, id);
        Activity editor = Robolectric.buildActivity(CredentialEditor.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TestScreens.menu(editor, R.string.refresh_favicon);
        assertFalse(ImageUtils.imageByUrlExists(ctx, url));
        assertNull(ImageUtils.loadBitmapByUrl(ctx, url));
        // A directory is made at the file-stream path named after url.hashCode(), which the test
        // treats as the icon file's path, so the save cannot write and must return false.
        ctx.getFileStreamPath(String.valueOf(url.hashCode())).mkdirs();
        assertFalse("a failed write reports success", ImageUtils.saveBitmapByUrl(ctx, icon, url));
    }

    // Job: PasswordProvider answers getType, query, insert, update and delete on passwords and passwords/#.
    @Test
    public void providerAnswersOnPasswordsAndItsItems() {
        Uri dir = Uri.parse("content://com.brimedex.freeprovider.Password/passwords");
        ContentValues v = new ContentValues();
        v.put("title", "Bank");
        // Only title is given; the other columns must be filled in by the provider.
        Uri item = resolver.insert(dir, v);
        Uri other = resolver.insert(dir, null);
        assertEquals(Password.Credentials.CONTENT_TYPE, resolver.getType(dir));
        assertEquals(Password.Credentials.CONTENT_ITEM_TYPE, resolver.getType(item));
        Cursor c = resolver.query(dir, new String[]{"title", "url"}, null, null, null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("|http://", c.getString(0) + "|" + c.getString(1));
        v.put("title", "Shop");
        assertEquals(1, resolver.update(item, v, null, null));
        c = resolver.query(item, new String[]{"title"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Shop", c.getString(0));
        // Selecting title = "" updates only the row inserted with null values.
        assertEquals(1, resolver.update(dir, v, "title = ?", new String[]{""}));
        assertEquals(1, resolver.delete(item, null, null));
        // Deleting the same item a second time matches nothing and returns 0.
        assertEquals(0, resolver.delete(item, null, null));
        assertEquals(1, resolver.delete(dir, null, null));
        assertEquals(0, resolver.query(dir, null, null, null, null).getCount());
        Uri unknown = Uri.parse("content://com.brimedex.freeprovider.Password/other");
        // A path the provider does not know must throw IllegalArgumentException for query,
        // getType, update and delete, and inserting on an item URI must throw too.
        for (Runnable r : new Runnable[]{() -> resolver.query(unknown, null, null, null, null),
                () -> resolver.getType(unknown), () -> resolver.insert(other, v),
                () -> resolver.update(unknown, v, null, null), () -> resolver.delete(unknown, null, null)}) {
            assertThrows(IllegalArgumentException.class, r::run);
        }
    }

    private CredentialsList openList() {
        ActivityController<CredentialsList> controller = Robolectric.buildActivity(CredentialsList.class);
        // Login happens on the activity before setup runs its lifecycle.
        SecurityManager.login(controller.get());
        return controller.setup().get();
    }

    /**
     * Each button is clicked on the latest dialog, idling the looper after each so the next dialog
     * can appear. The import thread is joined for up to 10 s if one started, since a cancel starts
     * none, and a final idle lets the toast and list refresh run.
     */
    private void importCsv(CredentialsList list, int... buttons) throws Exception {
        TestScreens.menu(list, R.string.import_csv);
        for (int button : buttons) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        Thread thread = ReflectionHelpers.getField(list, "importThread");
        if (thread != null) {
            thread.join(10000);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Title and url are stored in clear, and the other three fields are encrypted with the cached
     * key.
     */
    private Uri add(String title, String url, String user, String password, String notes) throws Exception {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("url", url);
        v.put("username", SimpleCrypto.encrypt(key, user));
        v.put("password", SimpleCrypto.encrypt(key, password));
        v.put("notes", SimpleCrypto.encrypt(key, notes));
        return resolver.insert(Password.Credentials.CONTENT_URI, v);
    }

    private List<String> rows() throws Exception {
        List<String> rows = new ArrayList<>();
        Cursor c = resolver.query(Password.Credentials.CONTENT_URI,
                new String[]{"title", "url", "username", "password", "notes"}, null, null, null);
        // Each row becomes "title|url|username|password|notes", so an empty value shows as nothing
        // between bars, as in "Site|u|a||".
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + SimpleCrypto.decrypt(key, c.getString(2))
                    + "|" + SimpleCrypto.decrypt(key, c.getString(3)) + "|" + SimpleCrypto.decrypt(key, c.getString(4)));
        }
        c.close();
        return rows;
    }

    private void write(String... lines) throws Exception {
        // Each argument is written as one line; with no arguments the file is emptied.
        Files.write(csv.toPath(), Arrays.asList(lines));
    }

    private byte[] png(int color) {
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    // Waits until url's icon is stored and the row's pending loader has reported back.
    private void settle(ImageView row, String url) throws Exception {
        // Polls for up to 10 s until the icon for url is stored.
        for (int i = 0; i < 400 && !ImageUtils.imageByUrlExists(ctx, url); i++) {
            Thread.sleep(25);
        }
        // mThread is the row's loader thread, read by reflection; it is null when no load is
        // pending.
        Thread loader = ReflectionHelpers.getField(row, "mThread");
        if (loader != null) {
            loader.join(10000);
        }
        ShadowLooper.idleMainLooper();
    }

    private String serve() throws Exception {
        // Port 0 makes the system pick a free port, which is read back for the base url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // Unknown paths get a 404 with length -1, which means no body is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The base url has no trailing slash, so callers append paths that start with "/".
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
