/*
 * Checks the path a server response takes: an encoded body decoded by ResponseDecoder and parsed
 * by JsonParser into Music objects, an HTTP error status reported through HttpCallback.onError,
 * and undecodable bodies rejected. encode rebuilds the body format inside the test, so each case
 * controls the shift and the exact text.
 */
package app.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.net.http.crypto.ResponseDecoder;

import com.android.process.player.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResponsePathTest {

    /** The server's encoding: a shift byte, every byte shifted by it, then Base64. */
    static String encode(String json, int shift) {
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        // One extra leading byte holds the shift; with shift 3, "[]" becomes the bytes 3, 94, 96
        // before Base64.
        byte[] out = new byte[plain.length + 1];
        out[0] = (byte) shift;
        for (int i = 0; i < plain.length; i++) {
            // The sum is cut to a byte, so it wraps: with shift 0xC8 (200), '[' (91) gives 291,
            // which is stored as 35.
            out[i + 1] = (byte) (plain[i] + shift);
        }
        return Base64.getEncoder().encodeToString(out);
    }

    @Test
    public void encodedBodyGivesTheSongsBack() throws Exception {
        String json = "[{\"id\":\"1\",\"title\":\"Café Été\",\"author\":\"Ana\",\"pic\":\"p1\",\"url\":\"u1\",\"lrc\":\"l1\"},"
                + "{\"id\":\"2\",\"title\":\"Night\",\"author\":\"Bo\",\"pic\":\"p2\",\"url\":\"u2\",\"lrc\":\"\"}]";
        // The accented titles put UTF-8 bytes of 0x80 and above through the wrapping shift; the
        // assertions also pin that author maps to artist, pic to cover and lrc to lrcUrl.
        ArrayList<Music> songs = JsonParser.parseMusicList(ResponseDecoder.decode(encode(json, 0xC8)));
        assertEquals(2, songs.size());
        assertEquals("Café Été", songs.get(0).title);
        assertEquals("Ana", songs.get(0).artist);
        assertEquals("p1", songs.get(0).cover);
        assertEquals("l1", songs.get(0).lrcUrl);
        assertEquals("u2", songs.get(1).url);
    }

    @Test
    public void anErrorStatusEndsInOnErrorEvenWithADecodableBody() throws Exception {
        // Port 0 takes any free port; every path answers 500 with a body that would decode to an
        // empty list.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = encode("[]", 3).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The request URL names another host, so the test relies on the client sending it to the
        // server named in this property.
        System.setProperty("musicfm.server", "http://127.0.0.1:" + server.getAddress().getPort());
        CompletableFuture<String> result = new CompletableFuture<>();
        try {
            HttpClient.getInstance().get("http://media.example/Service/getAllFms", null, "", new HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    result.complete("success");
                }

                @Override
                public void onError() {
                    result.complete("error");
                }
            });
            // The future waits at most 10 seconds, so a callback that never fires fails the test
            // instead of hanging it.
            assertEquals("error", result.get(10, TimeUnit.SECONDS));
        } finally {
            // Cleared, released and stopped in finally, so later tests neither reach this server
            // nor reuse the client's state.
            System.clearProperty("musicfm.server");
            HttpClient.getInstance().release();
            server.stop(0);
        }
    }

    @Test
    public void garbledBodyFails() {
        // Dropping the first three Base64 characters removes the shift byte and leaves 33
        // characters, a length that is not a multiple of four.
        String cut = encode("[{\"id\":\"1\",\"title\":\"A\"}]", 7).substring(3);
        for (String body : new String[]{"", cut}) {
            try {
                ResponseDecoder.decode(body);
                fail("must not decode: " + body);
            } catch (Exception expected) {
            }
        }
    }
}
