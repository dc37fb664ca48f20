/*
 * Builds an ffmpeg argument array that rescales an input file's audio volume into an output file,
 * and logs the equivalent command text.
 */
@file:JvmName("FFmpegUtils")

package com.coder.ffmpeg.utils

import android.util.Log

fun changeVolume(inputPath: String, volume: Float, outputPath: String): Array<String> {
    val cmd = String.format("ffmpeg -y -i %s -af volume=%s %s", inputPath,volume,  outputPath)
    Log.d("FFMEPG", cmd)
    return arrayOf("ffmpeg", "-y", "-i", inputPath, "-af", "volume=$volume", outputPath)
}
