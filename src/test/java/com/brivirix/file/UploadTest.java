/*
 * Runs FileService.UploadFile against a local OssServer that stores objects under a temporary
 * folder, one subfolder per bucket. The server and its root are static and made on the first
 * setUp, so every test shares them; only the bucket folder bkt exists, which lets a missing bucket
 * be tested. Callbacks are read from ShadowCocosJni, where code 0 marks progress and any other
 * code ends the upload.
 */
package com.brivirix.file;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.calrevia.MainActivity;
import com.calrevia.ShadowCocosJni;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import oss.OssServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    static OssServer srv;
    static File root;
    /**
     * Alias of the shared recorded list, so clearing c clears ShadowCocosJni.calls.
     */
    List<List<Object>> c = ShadowCocosJni.calls;
    File f;

    @Before
    public void setUp() throws Exception {
        if (srv == null) {
            root = Files.createTempDirectory("oss").toFile();
            new File(root, "bkt").mkdir();
            (srv = new OssServer(root, 0)).start();
        }
        // The file to upload lives in the activity's cache folder; each test writes its own
        // content into it.
        f = new File(Robolectric.buildActivity(MainActivity.class).setup().get().getCacheDir(), "a.bin");
        c.clear();
    }

    /**
     * Builds the request JSON: local file path, endpoint at the server's port, bucket, object key
     * dir/a.bin, then the sts text appended as given, which may be empty.
     */
    String req(String bucket, String sts) {
        return "{\"path\":\"" + f + "\",\"upload_endpoint\":\"http://127.0.0.1:" + srv.getPort() + "\",\"bucket\":\"" + bucket
                + "\",\"object\":\"dir/a.bin\"" + sts + "}";
    }

    /**
     * Adds an STS certificate with short fixed keys and token.
     */
    String req(String bucket) {
        return req(bucket, ",\"sts_certificate\":{\"access_key\":\"k\",\"access_secret\":\"s\",\"security_token\":\"t\"}");
    }

    /**
     * The upload ends on another thread, so this polls every 100 ms, up to 200 times (20 seconds),
     * until the last call has a nonzero code, then returns that last call.
     */
    List<Object> upload(String json) throws Exception {
        c.clear();
        FileService.UploadFile(1, json);
        for (int i = 0; i < 200 && (c.isEmpty() || (int) c.get(c.size() - 1).get(1) == 0); i++)
            Thread.sleep(100);
        return c.get(c.size() - 1);
    }

    @Test
    public void uploadsFile() throws Exception {
        byte[] b = new byte[400000];
        new Random(1).nextBytes(b);
        Files.write(f.toPath(), b);
        // Success is code 1 with an empty message, and the stored object must equal the 400000
        // random bytes.
        assertEquals(asList("UploadFile", 1, ""), upload(req("bkt")));
        assertArrayEquals(b, Files.readAllBytes(new File(root, "bkt/dir/a.bin").toPath()));
        // At least one progress call with code 0 comes before the final one.
        assertTrue(c.size() > 1);
        for (List<Object> p : c.subList(0, c.size() - 1))
            assertEquals(0, p.get(1));
        // The second upload must reuse the same client object held in AL_OSSHelper rather than
        // build a new one.
        Object oss = ((AL_OSSHelper) FileService.ossImpl).oss;
        assertEquals(asList("UploadFile", 1, ""), upload(req("bkt")));
        assertSame(oss, ((AL_OSSHelper) FileService.ossImpl).oss);
    }

    @Test
    public void serverRefusal() throws Exception {
        Files.write(f.toPath(), new byte[10]);
        // Bucket nob has no folder, so the server's error message comes back with code -3.
        assertEquals(asList("UploadFile", -3, "The specified bucket does not exist."), upload(req("nob")));
    }

    @Test
    public void errors() throws Exception {
        Files.write(f.toPath(), new byte[10]);
        // Each case is type, JSON, expected code and message: a missing file -101, bad or empty
        // JSON -102, type 2 -103, and no sts_certificate -2; each answers once without polling.
        String[][] cases = {{"1", "{\"path\":\"/no/such\"}", "-101", "file not exist error"},
                {"1", "{", "-102", "param init error"}, {"1", "{}", "-102", "param init error"},
                {"2", req("bkt"), "-103", "param type error"}, {"1", req("bkt", ""), "-2", "param error"}};
        for (String[] e : cases) {
            c.clear();
            FileService.UploadFile(Integer.parseInt(e[0]), e[1]);
            assertEquals(asList(asList("UploadFile", Integer.parseInt(e[2]), e[3])), c);
        }
    }
}
