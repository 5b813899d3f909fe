package id.welratro.recorder

import android.content.Context
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Handler
import android.os.Looper

import java.io.File

/**
 * Memegang MediaProjection dari izin capture dan merekam layar lewat virtual display ke file video
 * MP4 di penyimpanan aplikasi.
 */
object ScreenRecorder {
    private var projection: MediaProjection? = null
    private var recorder: MediaRecorder? = null
    private var display: VirtualDisplay? = null
    private var outputPath: String? = null

    // Android 14+ menolak membuat virtual display sebelum callback terdaftar. Kalau sistem
    // menghentikan projection, rekaman dan projection ikut dilepas.
    private val callback = object : MediaProjection.Callback() {
        override fun onStop() = release()
    }

    /** Projection lama yang diganti (atau dibersihkan dengan null) dihentikan. */
    fun setProjection(p: MediaProjection?) {
        val old = projection
        projection = p
        if (old != null && old !== p) {
            try { old.stop() } catch (_: Exception) {}
        }
    }

    /** false bila belum ada projection (izin belum diberikan). */
    fun start(context: Context): Boolean {
        val mp = projection ?: return false
        val metrics = context.resources.displayMetrics
        val file = File(context.filesDir, "rekaman-${System.currentTimeMillis()}.mp4")
        val rec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
        var vd: VirtualDisplay? = null
        try {
            rec.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            rec.setVideoSize(metrics.widthPixels, metrics.heightPixels)
            rec.setVideoFrameRate(30)
            rec.setVideoEncodingBitRate(6_000_000)
            rec.setOutputFile(file.absolutePath)
            rec.prepare()
            mp.registerCallback(callback, Handler(Looper.getMainLooper()))
            vd = mp.createVirtualDisplay(
                "WelratroRecorder",
                metrics.widthPixels,
                metrics.heightPixels,
                metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                rec.surface,
                null,
                null
            )
            rec.start()
        } catch (e: Exception) {
            // Lepas recorder yang gagal supaya tidak tertinggal.
            rec.release()
            vd?.release()
            throw e
        }
        display = vd
        recorder = rec
        outputPath = file.absolutePath
        return true
    }

    /** Mengakhiri rekaman dan mengembalikan path file-nya; null bila tidak sedang merekam. */
    fun stop(): String? {
        val rec = recorder ?: return null
        val path = outputPath
        recorder = null
        outputPath = null
        try {
            rec.stop()
        } finally {
            rec.release()
            display?.release()
            display = null
        }
        return path
    }

    /** Mengakhiri rekaman bila ada, lalu melepas recorder, display, dan projection. */
    fun release() {
        try { stop() } catch (_: Exception) {}
        setProjection(null)
    }
}
