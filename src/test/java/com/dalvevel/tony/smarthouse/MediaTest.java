/*
 * Exercises the media library without the app's screens. A P2P camera and a streaming viewer, each
 * preceded by an object created under the same id, feed pictures and sound into the view and audio
 * classes. Robolectric's AudioTrack listener shows what reaches the speaker, and the tests also
 * check what snapshots show and what recordings contain. Two further tests feed the decoder and
 * the MP4 writer directly with a key frame that keyFrame builds bit by bit through nal and Bits,
 * so expected pixel values and file offsets are known exactly.
 */
package com.dalvevel.tony.smarthouse;

import static com.dalvevel.tony.smarthouse.AppTestBase.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvodor.player.api.Decoder;
import com.solvodor.player.api.DecoderPar;
import com.solvodor.zrt.app.MyApplication;
import com.solvodor.zrt.constants.Constants;
import com.solvodor.zrt.p2p.OnReceiveAudioData;
import com.solvodor.zrt.p2p.OnReceiveVideoData;
import com.solvodor.zrt.p2p.ZRTAPI;
import com.solvodor.zrt.p2p.impl.StreamMode;
import com.solvodor.zrt.p2p.impl.tutk.P2PCamera;
import com.solvodor.zrt.p2p.impl.zhongyun.ViewerCamera;
import com.solvodor.zrt.player.ZYMediaPlay;
import com.solvodor.zrt.player.audio.impl.AECPlayer;
import com.solvodor.zrt.player.video.impl.YUVSurfaceView;
import com.taltavik.rvs.jni.StandInStreamer;
import com.telrovik.video.MP4Record;
import com.tutk.IOTC.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** The media library: decoding, drawing, playing and recording what the P2P layer receives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MediaTest {

    /**
     * Sums the byte count of every AudioTrack write while the listener is registered.
     */
    private final AtomicInteger played = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @After
    public void unplug() {
        // The listener list is static, so without this a finished test's lambda would keep
        // counting later tests' sound.
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    @Test
    public void tutkStreamIsDecodedPlayedSnapshotAndRecorded() throws IOException {
        ShadowAudioTrack.addAudioDataListener(speaker);
        // Made before the P2PCamera of the same id; the object itself is not kept.
        new StandInCamera("MEDIA-CAM-1");
        P2PCamera p2p = new P2PCamera("MEDIA-CAM-1", StreamMode.REALSTREAM);
        YUVSurfaceView view = new YUVSurfaceView(RuntimeEnvironment.getApplication());
        AECPlayer sound = new AECPlayer(p2p);
        ZRTAPI api = new ZRTAPI(p2p, sound, view);
        assertTrue(api.init());
        view.play();
        sound.start(true, false);
        assertEquals(0, api.startStream(true));

        // The camera's pictures decode to mid-grey: before a decoded frame the snapshot is black.
        File snap = new File(dir, "snap.png");
        // Polls until a snapshot is written and its centre is brighter than 100, which a black
        // picture taken before the first decoded frame never is.
        waitUntil("a decoded picture", () -> view.takeSnapShot(snap.getPath()) == 1 && centre(snap) > 100);
        BufferedImage picture = ImageIO.read(snap);
        // The camera's frames are expected to come out 640 pixels wide.
        assertEquals(640, picture.getWidth());
        waitUntil("sound on the speaker", () -> played.get() > 0);

        view.startRecordVideo("ignored");
        sound.startRecordFile();
        int before = played.get();
        // Waits for more than 40000 further bytes on the speaker after recording starts, so both
        // recorders receive data before they are stopped.
        waitUntil("two and a half seconds of recording", () -> played.get() > before + 40000);
        sound.stopRecordFile();
        assertTrue(view.stopRecordVideo());
        // The clip is looked for in the video folder under Constants.MEDIA_PATH, not at the
        // argument given to startRecordVideo, and exactly one must be there.
        File[] clips = new File(Constants.MEDIA_PATH + "/video").listFiles();
        assertEquals(1, clips.length);
        byte[] mp4 = Files.readAllBytes(clips[0].toPath());
        // A box type sits 4 bytes after its 4-byte size; in the expected layout the media data box
        // type is at 28 and its payload starts at 32.
        assertEquals("ftyp", new String(mp4, 4, 4));
        assertEquals("mdat", new String(mp4, 28, 4));
        // The payload opens with a four-byte start code and the same header byte that keyFrame
        // writes for its first unit.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, Arrays.copyOfRange(mp4, 32, 37));
        System.out.println("YUVSurfaceView: picture " + picture.getWidth() + "x" + picture.getHeight() + ", "
                + played.get() + " bytes played, recorded " + clips[0] + " of " + mp4.length + " bytes");
        sound.stop();
        view.stop();
        assertTrue(api.deinitialize());
    }

    @Test
    public void rvsStreamPlaysInZYMediaPlay() throws IOException {
        ShadowAudioTrack.addAudioDataListener(speaker);
        // Made before the viewer for id 320001 is opened; the object itself is not kept.
        new StandInStreamer(320001L, "admin", "888888");
        // These callbacks drop everything; pictures and sound are checked through ZYMediaPlay,
        // which is bound to the same id.
        OnReceiveAudioData a = (buf, len, info) -> { };
        OnReceiveVideoData v = (buf, len, info) -> { };
        ZRTAPI api = new ZRTAPI(new ViewerCamera("320001", StreamMode.NOSTREAM), a, v);
        assertTrue(api.init());

        ZYMediaPlay view = new ZYMediaPlay(RuntimeEnvironment.getApplication(), "320001");
        view.play();
        // Runs any work queued on the main looper before sound is started.
        shadowOf(Looper.getMainLooper()).idle();
        view.start(true, false);
        waitUntil("sound on the speaker", () -> played.get() > 0);
        File snap = new File(dir, "rvs.jpg");
        // Unlike YUVSurfaceView, ZYMediaPlay reports a written snapshot with 0, and any non-black
        // centre is accepted.
        waitUntil("a decoded picture", () -> view.takeSnapShot(snap.getPath()) == 0 && centre(snap) > 0);
        File clip = new File(dir, "rvs.h264");
        assertTrue(view.startRecordVideo(clip.getPath()));
        waitUntil("recorded frames", () -> clip.length() > 0);
        assertTrue(view.stopRecordVideo());
        // Only the leading start code is checked: this recording is a raw stream, not an MP4 file.
        assertArrayEquals(new byte[]{0, 0, 0, 1}, Arrays.copyOf(Files.readAllBytes(clip.toPath()), 4));
        System.out.println("ZYMediaPlay: " + played.get() + " bytes played, recorded " + clip.length() + " bytes");
        view.start(false, false);
        view.autoOpenLiveVideo(false);
        view.bindCid(0, 0);
        assertTrue(api.deinitialize());
    }

    @Test
    public void decoderTurnsFramesIntoPicturesAndRejectsGarbage() {
        Decoder decoder = new Decoder();
        DecoderPar par = new DecoderPar();
        par.codecFormat = DecoderPar.CodecFormat.H264;
        par.width_pix = 32;
        par.height_pix = 16;
        // A 32 by 16 picture is two macroblocks side by side, so the planes take 512 luma bytes
        // and 128 bytes per chroma plane.
        assertTrue(decoder.initDecoder(par));
        byte[] y = new byte[32 * 16];
        byte[] u = new byte[y.length / 4];
        byte[] v = new byte[y.length / 4];
        // Before any input there is no frame to return.
        assertFalse(decoder.getFrame(y, u, v));
        byte[] garbage = {0, 0, 0, 1, (byte) 0xff, 1, 2, 3};
        // These eight bytes must be refused as input.
        assertFalse(decoder.putData(garbage, 0, garbage.length));

        byte[] frame = keyFrame(32, 16, 40);
        byte[] data = new byte[frame.length + 10];
        // Places the frame 10 bytes into a larger buffer so the offset argument of putData is
        // exercised.
        System.arraycopy(frame, 0, data, 10, frame.length);
        assertTrue(decoder.putData(data, 10, frame.length));
        assertTrue(decoder.getFrame(y, u, v));
        // Macroblock 0 has luma 40 and macroblock 1 has 40 + 20 = 60; y[16] is the first pixel of
        // the second macroblock in row 0, and every chroma byte is 128.
        assertEquals(40, y[0]);
        assertEquals(60, y[16]);
        assertEquals((byte) 128, u[0]);
        decoder.release();
        // After release the decoder refuses input.
        assertFalse(decoder.putData(data, 10, frame.length));
    }

    @Test
    public void mp4RecordWritesVideoAndAacFromTheFirstKeyFrame() throws IOException {
        MP4Record record = new MP4Record();
        File file = new File(dir, "clip.mp4");
        byte[] pcm = new byte[2048];
        byte[] key = keyFrame(16, 16, 90);
        // The first 2048 bytes of PCM arrive before any video frame, which is the case the
        // assertions below check.
        record.createRecordFile(file.getPath());
        record.writeAudio(pcm);
        record.writeVideo(key, 16, 16, 15, 1, 0);
        record.writeAudio(pcm);
        record.closeRecord();
        record.unInit();

        byte[] mp4 = Files.readAllBytes(file.toPath());
        assertEquals("ftyp", new String(mp4, 4, 4));
        assertEquals("mdat", new String(mp4, 28, 4));
        // The key frame is stored unchanged, start codes included, right after the media data box
        // header.
        assertArrayEquals(key, Arrays.copyOfRange(mp4, 32, 32 + key.length));
        // One AAC frame (ADTS) for the 1024 samples that came after the key frame; the earlier ones were dropped.
        assertEquals((byte) 0xff, mp4[32 + key.length]);
        assertEquals((byte) 0xf1, mp4[33 + key.length]);
        int aac = mp4.length - 32 - key.length;
        // The 13-bit ADTS frame length, spread over header bytes 3 to 5, must equal everything
        // left in the file, so exactly one AAC frame follows the video.
        assertEquals(((mp4[35 + key.length] & 3) << 11) | ((mp4[36 + key.length] & 0xff) << 3)
                | ((mp4[37 + key.length] & 0xff) >> 5), aac);
        // The big-endian size at byte 24 must cover the media data box from its own header to the
        // end of the file.
        assertEquals(mp4.length - 24, ((mp4[24] & 0xff) << 24) | ((mp4[25] & 0xff) << 16) | ((mp4[26] & 0xff) << 8) | (mp4[27] & 0xff));
    }

    @Test
    public void mp4RecordMovesTheClipIntoAFolderNotYetMade() {
        MP4Record record = new MP4Record();
        // The folder "new" does not exist under the cache directory when recording starts.
        File file = new File(dir, "new/clip.mp4");
        record.createRecordFile(file.getPath());
        record.writeVideo(keyFrame(16, 16, 90), 16, 16, 15, 1, 0);
        record.closeRecord();
        record.unInit();
        // A non-empty file at the requested path shows the clip ended up there although its folder
        // was missing at createRecordFile.
        assertTrue(file.length() > 0);
    }

    /**
     * Returns the low 8 bits (blue) of the centre pixel's ARGB value, equal to the brightness for
     * a grey picture; -1 when the file is missing, unreadable or not an image.
     */
    private static int centre(File png) {
        try {
            BufferedImage image = ImageIO.read(png);
            return image == null ? -1 : image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xff;
        } catch (IOException e) {
            return -1;
        }
    }

    /** An H.264 key frame (SPS, PPS, IDR slice of I_PCM macroblocks) whose macroblock n has luma base + 20 * n. */
    private static byte[] keyFrame(int width, int height, int base) {
        // The three units are written one after another, each with its start code; only the first
        // depends on the size, given in macroblocks minus one, so 32 by 16 is written as 1 and 0.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x67, new Bits().u(8, 66).u(8, 0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(width / 16 - 1).ue(height / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0));
        nal(out, 0x68, new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                .ue(0).ue(0).ue(0).u(1, 0).u(1, 0).u(1, 0));
        Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).ue(0);
        // One macroblock per 16 by 16 block in raster order: a type code, byte alignment, then 384
        // raw bytes, 256 luma at base + 20 * mb and 128 chroma at 128; keyFrame(32, 16, 40) gives
        // luma 40 and 60.
        for (int mb = 0; mb < width / 16 * (height / 16); mb++) {
            slice.ue(25).align();
            for (int i = 0; i < 384; i++) {
                slice.u(8, i < 256 ? base + 20 * mb : 128);
            }
        }
        nal(out, 0x65, slice);
        return out.toByteArray();
    }

    private static void nal(ByteArrayOutputStream out, int header, Bits rbsp) {
        out.writeBytes(new byte[]{0, 0, 0, 1, (byte) header});
        // Ends the payload with a 1 bit and zero padding to a byte boundary before its bytes are
        // copied out.
        out.writeBytes(rbsp.u(1, 1).align().out.toByteArray());
    }

    /**
     * Writes bits most significant first: they collect in cur, count holds how many, and each full
     * byte goes to out, so a partial byte is only in cur until align.
     */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur;
        int count;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = cur << 1 | (value >> i & 1);
                if (++count == 8) {
                    out.write(cur);
                    cur = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            // Exp-Golomb code: len is the bit length of value + 1, written after len - 1 zero
            // bits; ue(0) is "1", ue(2) is "011" and ue(7) is "0001000".
            int len = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(len - 1, 0).u(len, value + 1);
        }

        Bits align() {
            // Pads with zero bits until the current byte has been flushed; does nothing when
            // already aligned.
            while (count != 0) {
                u(1, 0);
            }
            return this;
        }
    }
}
