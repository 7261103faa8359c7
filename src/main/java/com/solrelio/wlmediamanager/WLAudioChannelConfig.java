/*
 * Holds the audio channel layout as a sparse map from channel ID to channel mapping, and carries
 * it across process boundaries as a Parcelable. Mappings come in through the list constructor or
 * the default config, and callers can query which channels carry a given audio type. When
 * parceling, each mapping is wrapped in the nested Parcelable subclass, which writes its format
 * and output type through their own Parcelable wrappers. Reading rebuilds the map from those
 * wrappers under the same channel keys.
 */
package com.solrelio.wlmediamanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.solrelio.weblink.core.audioconfig.AudioFormat;
import com.solrelio.weblink.core.audioconfig.EAudioOutputType;
import com.solrelio.weblink.core.audioconfig.WLAudioChannelMapping;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WLAudioChannelConfig implements Parcelable {
    /**
     * Parcelable form of a channel mapping. writeToParcel writes the channel ID, format, output
     * type and audio types in that order, and CREATOR must read them in exactly that order or
     * every later value shifts.
     */
    public static class WLAudioChannelMappingWrapper extends WLAudioChannelMapping implements Parcelable {

        public static final Creator<WLAudioChannelMappingWrapper> CREATOR = new Creator<WLAudioChannelMappingWrapper>() {
            @Override
            public WLAudioChannelMappingWrapper createFromParcel(Parcel in) {
                int channelID = in.readInt();
                WLAudioFormat audioFormat = in.readParcelable(WLAudioFormat.class.getClassLoader());
                EAudioOutputTypeWrapper audioOutputTypeWrapper = in.readParcelable(EAudioOutputTypeWrapper.class.getClassLoader());
                // Audio types travel as a primitive int array and are boxed back into a list sized
                // to that array, keeping the order, so [1, 2] becomes the list [1, 2].
                int[] _audioTypes = in.createIntArray();
                List<Integer> audioTypes = new ArrayList<>(_audioTypes.length);
                for (int audioType : _audioTypes) {
                    audioTypes.add(audioType);
                }

                // Only the output type enum is taken out of its wrapper; the format stays as the
                // WLAudioFormat read above.
                return new WLAudioChannelMappingWrapper(channelID, audioFormat, audioOutputTypeWrapper.getAudioOutputType(), audioTypes);
            }

            @Override
            public WLAudioChannelMappingWrapper[] newArray(int size) {
                return new WLAudioChannelMappingWrapper[size];
            }
        };


        public WLAudioChannelMappingWrapper(WLAudioChannelMapping wlAudioChannelMapping) {
            super(wlAudioChannelMapping.getChannelID(), wlAudioChannelMapping.getAudioFormat(), wlAudioChannelMapping.getAudioOutputType(), wlAudioChannelMapping.getAudioTypes());
        }

        public WLAudioChannelMappingWrapper(int channelID, AudioFormat audioFormat, EAudioOutputType audioOutputType, List<Integer> audioTypes) {
            super(channelID, audioFormat, audioOutputType, audioTypes);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(m_channelID);
            // Format and output type are wrapped in their Parcelable forms here, matching the
            // readParcelable calls in CREATOR.
            dest.writeParcelable(new WLAudioFormat(m_audioFormat), flags);
            dest.writeParcelable(new EAudioOutputTypeWrapper(m_audioOutputType), flags);

            // Unboxes the list into an int array so it can go through writeIntArray, keeping
            // element order.
            int[] _audioTypes = new int[m_audioTypes.size()];
            for (int i = 0; i < m_audioTypes.size(); i++) {
                _audioTypes[i] = m_audioTypes.get(i);
            }
            dest.writeIntArray(_audioTypes);
        }
    }

    /**
     * Builds a config with a single mapping on channel 0 whose format, output type and audio types
     * are all null.
     */
    public static WLAudioChannelConfig getDefaultConfig() {
        WLAudioChannelConfig defConfig = new WLAudioChannelConfig();

        WLAudioChannelMapping defaultChannelConfig = new WLAudioChannelMapping(0, null, null, null);
        defConfig.m_channelMappings.put(0, defaultChannelConfig);

        return  defConfig;
    }


    /**
     * Keyed by channel ID; iterating with keyAt visits channels in ascending key order.
     */
    private final SparseArray<WLAudioChannelMapping> m_channelMappings;

    public WLAudioChannelConfig() {
        m_channelMappings = new SparseArray<>();
    }

    /**
     * A null list gives an empty config. If two mappings share a channel ID, the later one in the
     * list replaces the earlier.
     */
    public WLAudioChannelConfig(List<WLAudioChannelMapping> channelMappings) {
        this();
        if (channelMappings != null) {
            for (WLAudioChannelMapping channelMapping : channelMappings) {
                m_channelMappings.put(channelMapping.getChannelID(), channelMapping);
            }
        }
    }

    /**
     * Returns the live array rather than a copy, so changes made through it change this config.
     */
    public SparseArray<WLAudioChannelMapping> getChannelMappings() {
        return m_channelMappings;
    }

    /**
     * Scans every mapping and collects the channel IDs whose audio-type list contains the given
     * type. For mappings {0: [1, 2], 3: [2]}, a query for 2 returns {0, 3} and a query for 5
     * returns an empty set.
     */
    public synchronized Set<Integer> getChannelsForType(int audioType) {
        Set<Integer> channelIds = new HashSet<>();
        for (int i = 0;i < m_channelMappings.size(); i++) {
            int key = m_channelMappings.keyAt(i);
            WLAudioChannelMapping channelMapping = m_channelMappings.get(key);

            if (channelMapping.getAudioTypes().contains(audioType)) {
                channelIds.add(key);
            }
        }
        return channelIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each mapping is rewrapped so the sparse array holds Parcelable values under the same
        // channel keys.
        final SparseArray<WLAudioChannelMappingWrapper> wrapperChannelMappings = new SparseArray<>(m_channelMappings.size());

        for (int i = 0; i < m_channelMappings.size(); i++) {
            int key = m_channelMappings.keyAt(i);
            WLAudioChannelMapping channelMapping = m_channelMappings.get(key);
            WLAudioChannelMappingWrapper wrapperChannelMapping = new WLAudioChannelMappingWrapper(channelMapping);
            wrapperChannelMappings.put(key, wrapperChannelMapping);
        }

        dest.writeSparseArray(wrapperChannelMappings);
    }

    public static final Creator<WLAudioChannelConfig> CREATOR = new Creator<WLAudioChannelConfig>() {
        @Override
        public WLAudioChannelConfig createFromParcel(Parcel in) {
            final WLAudioChannelConfig config = new WLAudioChannelConfig();

            // The wrapper's class loader lets the parcel find WLAudioChannelMappingWrapper.CREATOR
            // for each value.
            final SparseArray<WLAudioChannelMappingWrapper> wrapperMappings = in.readSparseArray(WLAudioChannelMappingWrapper.class.getClassLoader());

            for (int i = 0; i < wrapperMappings.size(); i++) {
                int key = wrapperMappings.keyAt(i);
                WLAudioChannelMappingWrapper wrapper = wrapperMappings.get(key);
                config.m_channelMappings.put(key, wrapper);
            }

            return config;
        }

        @Override
        public WLAudioChannelConfig[] newArray(int size) {
            return new WLAudioChannelConfig[size];
        }
    };
}
