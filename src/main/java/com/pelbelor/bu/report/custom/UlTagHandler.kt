package com.pelbelor.bu.report.custom

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/**
 * Renders <ul>/<li> for Html.fromHtml: every item starts on a new line with a bullet, and a list
 * ends with a line break. Newer Html versions handle these tags themselves and never call this.
 */
class UlTagHandler : Html.TagHandler {
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        // Each closing ul adds one break, so nested lists add one per level.
        if (tag.equals("ul", ignoreCase = true) && !opening) output.append("\n")
        // The break comes before the bullet, so the first item also starts on a new line.
        if (tag.equals("li", ignoreCase = true) && opening) output.append("\n\u2022 ")
    }
}
