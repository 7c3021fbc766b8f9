// Stand-in for the app's backend (the pages, documents and images its data links to), written from
// the app's calls: HTML pages, a one-page PDF, solid PNGs and an SVG logo, made in code.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** A colour per name, so each placeholder image stays the same colour. */
internal fun colorOf(name: String) = name.hashCode() and 0x7f7f7f or 0x404040

/** A [size]×[size] PNG of one colour (RGB). */
internal fun png(rgb: Int, size: Int = 16): ByteArray {
    val pixels = ByteArrayOutputStream()
    DeflaterOutputStream(pixels).use { z ->
        repeat(size) {
            z.write(0) // filter: none
            repeat(size) { z.write(rgb shr 16 and 255); z.write(rgb shr 8 and 255); z.write(rgb and 255) }
        }
    }
    val out = ByteArrayOutputStream()
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        val typed = type.toByteArray() + data
        out.write(ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(typed)
        out.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(typed) }.value.toInt()).array())
    }
    // width, height, bit depth 8, colour type 2 (RGB), deflate, no filter method, no interlace
    chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", pixels.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

/** A small logo: a rounded box of [rgb] with [name] on it. */
internal fun svg(rgb: Int, name: String): ByteArray =
    ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"40\" viewBox=\"0 0 120 40\">" +
        "<rect width=\"120\" height=\"40\" rx=\"6\" fill=\"#%06x\"/>".format(rgb) +
        "<text x=\"60\" y=\"26\" font-family=\"sans-serif\" font-size=\"14\" fill=\"#ffffff\" " +
        "text-anchor=\"middle\">${esc(name)}</text></svg>").toByteArray()

/** A one-page PDF showing [title]. */
internal fun pdf(title: String): ByteArray {
    val text = "BT /F1 18 Tf 72 760 Td (" + title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET"
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"
    )
    val doc = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> doc.length.also { doc.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = doc.length
    doc.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { doc.append("%010d 00000 n \n".format(it)) }
    doc.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    // Latin-1: one byte per character, so the offsets above are byte offsets.
    return doc.toString().toByteArray(Charsets.ISO_8859_1)
}

/**
 * A page of pages.json: title, og_title (adds the og:title meta), image, paragraphs and links
 * ({href, text}).
 */
internal fun page(p: JsonObject): String {
    val og = p.str("og_title")?.let { """<meta property="og:title" content="${esc(it)}">""" }.orEmpty()
    val image = p.str("image")?.let { """<p><img src="${esc(it)}" alt=""></p>""" }.orEmpty()
    val paragraphs = p.getAsJsonArray("paragraphs")?.joinToString("") { "<p>${esc(it.asString)}</p>" }.orEmpty()
    val links = p.getAsJsonArray("links")?.joinToString("") {
        val link = it.asJsonObject
        """<p><a href="${esc(link.str("href").orEmpty())}">${esc(link.str("text").orEmpty())}</a></p>"""
    }.orEmpty()
    val title = esc(p.str("title").orEmpty())
    return "<!DOCTYPE html>\n<html lang=\"nb\"><head><meta charset=\"utf-8\">" +
        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">$og<title>$title</title></head>" +
        "<body><h1>$title</h1>$image$paragraphs$links</body></html>\n"
}

/** The page of one deals promotion, from its stored fields. */
internal fun promotionPage(promotion: JsonObject) = page(obj(
    "title" to promotion.getAsJsonObject("customer")?.str("name"),
    "image" to promotion.str("image"),
    "paragraphs" to JsonArray().apply {
        listOfNotNull(promotion.str("message"), promotion.str("description")).filter { it.isNotEmpty() }.forEach(::add)
    }
))

private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
