/*
 * Fixed lists of output formats and voice effects for FFmpeg. Each entry is created through
 * create, which puts the label into TransformTypeModel and sets cmd. Every call builds a new list.
 */
package com.qualador.yyxcemf.adde.util;

import com.qualador.yyxcemf.adde.entity.TransformTypeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 格式转换的目标格式与变声音效
 */
public final class AudioTransformTypes {

    private AudioTransformTypes() {
    }

    /**
     * 目标格式：type 既是显示文字也是文件后缀；cmd 为追加的 ffmpeg 参数（以空格分隔）
     */
    public static List<TransformTypeModel> getTransformTypes() {
        List<TransformTypeModel> list = new ArrayList<>();
        // -vn drops any video stream. Without an explicit codec, FFmpeg picks the encoder from the
        // output extension.
        list.add(create("MP3", "-vn"));
        list.add(create("WAV", "-vn"));
        list.add(create("AAC", "-vn"));
        list.add(create("M4A", "-vn"));
        list.add(create("FLAC", "-vn"));
        // OGG, WMA and OPUS name their encoders explicitly.
        list.add(create("OGG", "-vn -acodec libvorbis"));
        list.add(create("WMA", "-vn -acodec wmav2"));
        list.add(create("OPUS", "-vn -acodec libopus"));
        list.add(create("AIFF", "-vn"));
        return list;
    }

    /**
     * 变声音效：第 0 个为原声；cmd 为 -filter_complex 的滤镜链
     */
    public static ArrayList<TransformTypeModel> getEffectTypes() {
        ArrayList<TransformTypeModel> list = new ArrayList<>();
        // The first effect has a null cmd and so carries no filter.
        list.add(create("原声", null));
        // asetrate at 1.5 times the rate raises the pitch and the speed by 1.5, and atempo 0.75
        // brings the speed back to 1.5 × 0.75 = 1.125 while the pitch stays 1.5 times higher.
        list.add(create("萝莉", "aresample=44100,asetrate=44100*1.5,aresample=44100,atempo=0.75"));
        // Pitch drops to 0.75 times, and the speed ends at 0.75 × 1.25 = 0.9375.
        list.add(create("大叔", "aresample=44100,asetrate=44100*0.75,aresample=44100,atempo=1.25"));
        // Each FFT bin keeps its magnitude, but the real part is set to 0 and the imaginary part
        // to the magnitude, so all bins share one phase. volume=3 then triples the level.
        list.add(create("机器人", "afftfilt=real='hypot(re,im)*sin(0)':imag='hypot(re,im)*cos(0)':win_size=512:overlap=0.75,volume=3"));
        list.add(create("回音", "aecho=0.8:0.88:60:0.4"));
        // Three echoes at 500, 1000 and 1500 ms with decays 0.4, 0.3 and 0.2; the effect above it
        // uses a single 60 ms echo.
        list.add(create("空灵", "aecho=0.8:0.9:500|1000|1500:0.4|0.3|0.2"));
        list.add(create("加速", "atempo=1.5"));
        list.add(create("慢速", "atempo=0.75"));
        return list;
    }

    private static TransformTypeModel create(String type, String cmd) {
        TransformTypeModel model = new TransformTypeModel(type);
        model.setCmd(cmd);
        return model;
    }
}
