// Stands in for the media the hosts serve (streams, logos, posters, zipped subtitles, the update APK):
// small files generated in code.
package stubs

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

object Generated {
    /** 8 seconds of a 440 Hz tone: RIFF PCM, 16-bit mono, 8000 Hz. */
    val wav: ByteArray by lazy {
        val rate = 8000
        val samples = rate * 8
        val buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buf.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        buf.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        buf.put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) buf.putShort((sin(2 * PI * 440 * i / rate) * 8000).toInt().toShort())
        buf.array()
    }

    /** A 16x16 PNG of one colour taken from [seed], so different names give different pictures. */
    fun png(seed: String): ByteArray {
        val rgb = seed.hashCode()
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { z ->
            repeat(16) {
                z.write(0)
                repeat(16) { z.write(rgb shr 16); z.write(rgb shr 8); z.write(rgb) }
            }
        }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            data.writeInt(body.size)
            val typed = type.toByteArray() + body
            data.write(typed)
            data.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", pixels.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    fun zip(f: File): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { z ->
            z.putNextEntry(ZipEntry(f.name))
            z.write(f.readBytes())
            z.closeEntry()
        }
        return out.toByteArray()
    }

    /** 40 KB of bytes fixed by [name]. */
    fun apk(name: String): ByteArray = Random(name.hashCode()).nextBytes(40 * 1024)
}
