package com.aldelin.volunteer.hexi.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records mono 16-bit sound from the microphone and encodes it to MP3 (jump3r, a Java port of
 * LAME) into the given file, on a thread of its own. Progress goes to the handler as msg.what:
 * 0 started, 1 stopped (file complete), 9 volume (msg.arg1 = peak level of the last 100 ms in
 * percent of full scale), 5 the microphone could not be opened (no permission), and 2, 3, 4, 6,
 * 7, 8 errors while recording.
 */
public class RecMicToMp3 {

    private static final int MSG_REC_STARTED = 0;
    private static final int MSG_REC_STOPPED = 1;
    private static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
    private static final int MSG_ERROR_CREATE_FILE = 3;
    private static final int MSG_ERROR_AUDIO_READ = 4;
    private static final int MSG_ERROR_AUDIO_RECORD = 5;
    private static final int MSG_ERROR_AUDIO_ENCODE = 6;
    private static final int MSG_ERROR_WRITE_FILE = 7;
    private static final int MSG_ERROR_CLOSE_FILE = 8;
    private static final int MSG_VOLUME = 9;

    /** MP3 bit rate in kbit/s. */
    private static final int BIT_RATE = 32;
    /** LAME quality, 0 best and slowest to 9 worst and fastest. */
    private static final int QUALITY = 7;

    private final String mp3FilePath;
    private final int sampleRate;
    private Handler handler;
    private volatile boolean recording = false;
    private Thread thread;

    public RecMicToMp3(String mp3FilePath, int sampleRate) {
        this.mp3FilePath = mp3FilePath;
        this.sampleRate = sampleRate;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts recording on a new thread; does nothing while already recording.
     */
    public void start() {
        if (recording) {
            return;
        }
        recording = true;
        thread = new Thread() {
            @Override
            public void run() {
                record();
                recording = false;
            }
        };
        thread.start();
    }

    /**
     * Ends the recording and returns once the MP3 file is complete.
     */
    public void stop() {
        recording = false;
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record() {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize < 0) {
            send(MSG_ERROR_GET_MIN_BUFFERSIZE);
            return;
        }
        // Reads are made in 100 ms chunks; the recorder's own buffer holds at least two of them.
        int chunk = sampleRate / 10;
        short[] pcm = new short[chunk];
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBufferSize, chunk * 2 * 2));
        } catch (IllegalArgumentException e) {
            send(MSG_ERROR_AUDIO_RECORD);
            return;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            send(MSG_ERROR_AUDIO_RECORD);
            return;
        }

        FileOutputStream output;
        try {
            output = new FileOutputStream(new File(mp3FilePath));
        } catch (FileNotFoundException e) {
            audioRecord.release();
            send(MSG_ERROR_CREATE_FILE);
            return;
        }

        Mp3Encoder encoder = new Mp3Encoder(sampleRate);
        byte[] mp3 = new byte[(int) (1.25 * chunk) + 7200];
        try {
            try {
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                send(MSG_ERROR_AUDIO_RECORD);
                return;
            }
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                send(MSG_ERROR_AUDIO_RECORD);
                return;
            }
            send(MSG_REC_STARTED);

            while (recording) {
                int read = audioRecord.read(pcm, 0, chunk);
                if (read < 0) {
                    send(MSG_ERROR_AUDIO_READ);
                    return;
                }
                if (read == 0) {
                    continue;
                }
                int encoded = encoder.encode(pcm, read, mp3);
                if (encoded < 0) {
                    send(MSG_ERROR_AUDIO_ENCODE);
                    return;
                }
                try {
                    output.write(mp3, 0, encoded);
                } catch (IOException e) {
                    send(MSG_ERROR_WRITE_FILE);
                    return;
                }
                sendVolume(pcm, read);
            }

            int flushed = encoder.flush(mp3);
            if (flushed < 0) {
                send(MSG_ERROR_AUDIO_ENCODE);
                return;
            }
            try {
                output.write(mp3, 0, flushed);
            } catch (IOException e) {
                send(MSG_ERROR_WRITE_FILE);
                return;
            }
            try {
                output.close();
                output = null;
            } catch (IOException e) {
                send(MSG_ERROR_CLOSE_FILE);
                return;
            }
            send(MSG_REC_STOPPED);
        } finally {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            encoder.close();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendVolume(short[] pcm, int count) {
        int peak = 0;
        for (int i = 0; i < count; i++) {
            int v = Math.abs((int) pcm[i]);
            if (v > peak) {
                peak = v;
            }
        }
        if (handler != null) {
            handler.obtainMessage(MSG_VOLUME, peak * 100 / 32768, 0).sendToTarget();
        }
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * A mono constant-bit-rate LAME encoder for 16-bit samples.
     */
    private static class Mp3Encoder {
        private final Lame lame = new Lame();
        private final LameGlobalFlags flags;
        private int[] samples = new int[0];

        Mp3Encoder(int sampleRate) {
            GainAnalysis gainAnalysis = new GainAnalysis();
            BitStream bitStream = new BitStream();
            Presets presets = new Presets();
            QuantizePVT quantizePVT = new QuantizePVT();
            Quantize quantize = new Quantize();
            VBRTag vbrTag = new VBRTag();
            Version version = new Version();
            ID3Tag id3Tag = new ID3Tag();
            Reservoir reservoir = new Reservoir();
            Takehiro takehiro = new Takehiro();
            MPGLib mpgLib = new MPGLib();
            Interface mpgInterface = new Interface();
            Common common = new Common();
            lame.setModules(gainAnalysis, bitStream, presets, quantizePVT, quantize, vbrTag,
                    version, id3Tag, mpgLib);
            bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
            id3Tag.setModules(bitStream, version);
            presets.setModules(lame);
            quantize.setModules(bitStream, reservoir, quantizePVT, takehiro);
            quantizePVT.setModules(takehiro, reservoir, lame.enc.psy);
            reservoir.setModules(bitStream);
            takehiro.setModules(quantizePVT);
            vbrTag.setModules(lame, bitStream, version);
            mpgLib.setModules(mpgInterface, common);
            mpgInterface.setModules(vbrTag, common);

            flags = lame.lame_init();
            flags.num_channels = 1;
            flags.in_samplerate = sampleRate;
            flags.out_samplerate = sampleRate;
            flags.mode = MPEGMode.MONO;
            flags.brate = BIT_RATE;
            flags.quality = QUALITY;
            flags.write_id3tag_automatic = false;
            lame.lame_init_params(flags);
        }

        /**
         * Encodes count samples into mp3; returns the number of bytes written to it, or a
         * negative value on error.
         */
        int encode(short[] pcm, int count, byte[] mp3) {
            if (samples.length < count) {
                samples = new int[count];
            }
            // LAME's int interface takes full-scale 32-bit samples.
            for (int i = 0; i < count; i++) {
                samples[i] = pcm[i] << 16;
            }
            return lame.lame_encode_buffer_int(flags, samples, samples, count, mp3, 0, mp3.length);
        }

        int flush(byte[] mp3) {
            return lame.lame_encode_flush(flags, mp3, 0, mp3.length);
        }

        void close() {
            lame.lame_close(flags);
        }
    }
}
