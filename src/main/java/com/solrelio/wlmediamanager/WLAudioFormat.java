/*
 * Converts audio track descriptions between the platform's MediaFormat and the shared AudioFormat
 * model, and makes that model Parcelable. convertMediaFormat picks the codec, channel count,
 * sample rate and bit depth from a MediaFormat. It also serialises every readable key into a JSON
 * array stored as additional info, which convertToMediaFormat later replays to rebuild a
 * MediaFormat with the same keys and types. The EPropertyType names are the type tags both
 * directions agree on. Parceling writes the fields in a fixed order, and CREATOR reads them back
 * into a bare instance made by the private no-arg constructor.
 */
package com.solrelio.wlmediamanager;

import android.media.MediaFormat;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.core.audioconfig.AudioFormat;
import com.solrelio.weblink.core.audioconfig.EAudioCodec;
import com.solrelio.weblink.core.audioconfig.EEndianness;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BundleUtils;

@Instrumented
public class WLAudioFormat extends AudioFormat implements Parcelable {
    /**
     * Values compared against the bits-format and PCM-encoding keys in convertMediaFormat; if
     * either one matches, the format gets 24 bits per channel.
     */
    public static final int MEDIAFORMAT_BITS_FORMAT_PCM_24BIT = 6;
    public static final int MEDIAFORMAT_PCM_ENCODING_24BIT = 100;

    /**
     * Returns null for a null input. Channel count and sample rate are read with getInteger and no
     * presence check, so the MediaFormat is expected to carry both keys.
     */
    public static WLAudioFormat convertMediaFormat(MediaFormat mediaFormat)
    {
        WLAudioFormat format = null;
        if(mediaFormat != null)
        {
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            boolean hasBitWidth = mediaFormat.containsKey("bit-width");
            int bitWidth = hasBitWidth ? mediaFormat.getInteger("bit-width") : -1;
            int bitsFormat = mediaFormat.containsKey("bits-format") ? mediaFormat.getInteger("bits-format") : -1;
            int pcmEncoding = mediaFormat.containsKey(MediaFormat.KEY_PCM_ENCODING) ? mediaFormat.getInteger(MediaFormat.KEY_PCM_ENCODING) : -1;

            // Bit depth defaults to 16. A 24-bit marker takes priority over bit-width, and
            // bit-width is used only when it is positive. With no markers and a bit-width of 32
            // the result is 32; with none of these keys present it stays 16.
            int bitsPerChannel = 16;
            if(bitsFormat == MEDIAFORMAT_BITS_FORMAT_PCM_24BIT || pcmEncoding == MEDIAFORMAT_PCM_ENCODING_24BIT)
            {
                bitsPerChannel = 24;
            }
            else if(bitWidth > 0)
            {
                bitsPerChannel = bitWidth;
            }
            // Any MIME type other than AAC or MPEG, including raw audio and unknown types, is
            // treated as PCM.
            EAudioCodec audioCodec = null;
            if(MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime))
                audioCodec = EAudioCodec.AC_AAC;
            else if(MediaFormat.MIMETYPE_AUDIO_MPEG.equals(mime))
                audioCodec = EAudioCodec.AC_MP3;
            else if(MediaFormat.MIMETYPE_AUDIO_RAW.equals(mime))
                audioCodec = EAudioCodec.AC_PCM;
            else
                audioCodec = EAudioCodec.AC_PCM;

            // Stays empty if any step of the serialisation below throws; each exception is logged,
            // and the format is still built with the empty string.
            String additionalInfo = "";

            try {
                Map<String, Object> map = BundleUtils.toMap(mediaFormat);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);

                final JSONArray jArray = new JSONArray();
                // Each key becomes an object with a name, value and type; for example, an Integer
                // sample rate of 44100 becomes
                // {"name":"sample-rate","value":44100,"type":"Integer"}. A value of any other Java
                // type gets an entry holding only the name.
                for (String key : map.keySet()) {
                    JSONObject jsonBundle = new JSONObject();
                    Object o = map.get(key);

                    jsonBundle.put("name", key);

                    if(o instanceof ByteBuffer) {
                        final ByteBuffer data = (ByteBuffer)o;
                        // Copies only the readable bytes, from position up to limit, out of the
                        // backing array, offset by arrayOffset, and leaves the buffer's position
                        // unchanged.
                        final byte[] b = new byte[data.limit() - data.position()];
                        System.arraycopy(
                                data.array(),
                                data.arrayOffset() + data.position(),
                                b, 0,
                                data.limit() - data.position()
                        );

                        // Bytes are stored as signed JSON numbers, so 0xFF is written as -1;
                        // convertToMediaFormat casts them back to byte.
                        final JSONArray bytes = new JSONArray();
                        for (int i = 0; i < b.length; i++) {
                            bytes.put(b[i]);
                        }
                        jsonBundle.put("value", bytes);
                        jsonBundle.put("type", EPropertyType.ByteBuffer.toString());


                    } else if(o instanceof Integer) {
                        jsonBundle.put("value", (Integer)o);
                        jsonBundle.put("type", EPropertyType.Integer.toString());
                    } else if(o instanceof Float) {
                        jsonBundle.put("value", (Float)o);
                        jsonBundle.put("type", EPropertyType.Float.toString());
                    } else if(o instanceof Long) {
                        jsonBundle.put("value", (Long)o);
                        jsonBundle.put("type", EPropertyType.Long.toString());
                    } else if(o instanceof String) {
                        jsonBundle.put("value", (String) o);
                        jsonBundle.put("type", EPropertyType.String.toString());
                    } else if(o instanceof Boolean) {
                        jsonBundle.put("value", (Boolean) o);
                        jsonBundle.put("type", EPropertyType.Boolean.toString());
                    }
                    jArray.put(jsonBundle);
                }
                // convertToMediaFormat parses this resulting text.
                additionalInfo = JSONArrayInstrumentation.toString(jArray);

            } catch (IOException e) {
                MCSLogger.printStackTrace(e);
            } catch (JSONException e) {
                MCSLogger.printStackTrace(e);
            } catch (NoSuchMethodException e) {
                MCSLogger.printStackTrace(e);
            } catch (IllegalAccessException e) {
                MCSLogger.printStackTrace(e);
            } catch (InvocationTargetException e) {
                MCSLogger.printStackTrace(e);
            } catch (Exception e) {
                MCSLogger.printStackTrace(e);
            }

            if(audioCodec != null) {
                format = new WLAudioFormat(audioCodec, channelCount, bitsPerChannel, sampleRate, additionalInfo);
            }
        }


        return format;
    }

    /**
     * Wraps the base class's default format in a Parcelable copy; getDummyWLFormat below does the
     * same for the dummy format.
     */
    public static WLAudioFormat getDefaultWLAudioFormat() {
        return new WLAudioFormat(AudioFormat.getDefaultAudioFormat());
    }

    public static WLAudioFormat getDummyWLFormat() {
        return new WLAudioFormat(AudioFormat.getDummyFormat());
    }

    /**
     * Returns null when no additional info was kept. It also returns null when the JSON cannot be
     * parsed or an entry lacks a name, type or value of the expected kind. Otherwise it sets each
     * entry on a fresh MediaFormat according to its type tag.
     */
    public MediaFormat convertToMediaFormat() {
        if (m_additionalInfo == null)
            return  null;

        MediaFormat mediaFormat = new MediaFormat();

        try {
            JSONArray jArray = new JSONArray(m_additionalInfo);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                String propName = jsonObject.getString("name");
                String propType = jsonObject.getString("type");

                if (propType.equals(EPropertyType.Integer.toString())) {
                    mediaFormat.setInteger(propName, jsonObject.getInt("value"));
                } else if (propType.equals(EPropertyType.Long.toString())) {
                    mediaFormat.setLong(propName, jsonObject.getLong("value"));
                } else if (propType.equals(EPropertyType.Float.toString())) {
                    // Floats went into JSON as numbers and come back as doubles, so they are
                    // narrowed back to float.
                    mediaFormat.setFloat(propName, (float) jsonObject.getDouble("value"));
                } else if (propType.equals(EPropertyType.String.toString())) {
                    mediaFormat.setString(propName, jsonObject.getString("value"));
                } else if (propType.equals(EPropertyType.Boolean.toString()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mediaFormat.setFeatureEnabled(propName, jsonObject.getBoolean("value"));
                } else if (propType.equals(EPropertyType.ByteBuffer.toString())) {
                    JSONArray _bytes = jsonObject.getJSONArray("value");
                    byte[] bytes = new byte[_bytes.length()];
                    for (int j = 0; j < _bytes.length(); j++) {
                        // Each JSON number is cast back to a byte, so -1 becomes 0xFF again.
                        bytes[j] = (byte) _bytes.getInt(j);
                    }
                    mediaFormat.setByteBuffer(propName, ByteBuffer.wrap(bytes));
                }
            }
        } catch (JSONException e) {
            mediaFormat = null;
        }
        return mediaFormat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match CREATOR exactly. Enums are written by name and restored
        // with valueOf, so a name with no matching constant on the reading side throws there.
        dest.writeString(m_audioCodec.name());
        dest.writeInt(m_channelCount);
        dest.writeInt(m_sampleRate);
        dest.writeInt(m_bitsPerChannel);
        dest.writeInt(m_framePerPacket);
        dest.writeInt(m_bytesPerFrame);
        dest.writeInt(m_bytesPerPacket);
        dest.writeString(m_byteOrder.name());
        dest.writeByte((byte) (m_isDummyFormat ? 1 : 0)); //if isDummyFormat == true, byte == 1
        dest.writeString(m_additionalInfo);
    }

    /**
     * Type tags written to the JSON "type" field. Their toString is the constant name, so renaming
     * a constant stops JSON written before the rename from matching.
     */
    public enum EPropertyType {
        Boolean,
        Integer,
        Long,
        Float,
        String,
        ByteBuffer,
    }

    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VALUE = "value";

    /**
     * Used only by CREATOR, which then sets every field directly.
     */
    private WLAudioFormat() {
    }

    public WLAudioFormat(EAudioCodec audioCodec, int channelCount, int bitsPerChannel, int sampleRate) {
        super(audioCodec, channelCount, bitsPerChannel, sampleRate);
    }

    /**
     * Keeps the additional-info JSON. Being private, it is called only from convertMediaFormat, so
     * only that method produces the JSON.
     */
    private WLAudioFormat(EAudioCodec audioCodec, int channelCount, int bitsPerChannel, int sampleRate, String additionalInfo) {
        super(audioCodec, channelCount, bitsPerChannel, sampleRate, additionalInfo);
    }

    /**
     * Copies the ten fields one by one from the given format; any AudioFormat field not listed
     * here keeps its default value in the copy.
     */
    public WLAudioFormat(AudioFormat audioFormat) {
        m_audioCodec = audioFormat.getAudioCodec();
        m_channelCount = audioFormat.getChannelCount();
        m_sampleRate = audioFormat.getSampleRate();
        m_bitsPerChannel = audioFormat.getBitsPerChannel();
        m_framePerPacket = audioFormat.getFramePerPacket();
        m_bytesPerFrame = audioFormat.getBytesPerFrame();
        m_bytesPerPacket = audioFormat.getBytesPerPacket();
        m_byteOrder = audioFormat.getByteOrder();
        m_isDummyFormat = audioFormat.isDummyFormat();
        m_additionalInfo = audioFormat.getAdditionalInfo();
    }

    public static final Parcelable.Creator<WLAudioFormat> CREATOR = new Parcelable.Creator<WLAudioFormat>() {
        @Override
        public WLAudioFormat createFromParcel(Parcel in) {
            final WLAudioFormat audioFormat = new WLAudioFormat();
            // Reads in the same order writeToParcel writes.
            audioFormat.m_audioCodec = EAudioCodec.valueOf(in.readString());
            audioFormat.m_channelCount = in.readInt();
            audioFormat.m_sampleRate = in.readInt();
            audioFormat.m_bitsPerChannel = in.readInt();
            audioFormat.m_framePerPacket = in.readInt();
            audioFormat.m_bytesPerFrame = in.readInt();
            audioFormat.m_bytesPerPacket = in.readInt();
            audioFormat.m_byteOrder = EEndianness.valueOf(in.readString());
            audioFormat.m_isDummyFormat = in.readByte() != 0;  //if readByte == 1, isDummyFormat == true
            audioFormat.m_additionalInfo = in.readString();
            return audioFormat;
        }

        @Override
        public WLAudioFormat[] newArray(int size) {
            return new WLAudioFormat[size];
        }
    };
}
