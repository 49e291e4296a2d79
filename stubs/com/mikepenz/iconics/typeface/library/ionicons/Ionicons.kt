/*
 * Stand-in for the Ionicons typeface ("ion"; ionicons-typeface is not served): the font that the
 * rows' {ion-…} texts name. Its one icon the app names, the cloud download, is the glyph of a font
 * the app already has, Material Design Iconic's cloud download.
 */
package com.mikepenz.iconics.typeface.library.ionicons

import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic

object Ionicons : ITypeface {
    override val fontRes: Int get() = MaterialDesignIconic.fontRes
    override val characters: Map<String, Char> = Icon.values().associate { it.name to it.character }
    override val mappingPrefix = "ion"
    override val fontName = "Ionicons"
    override val version = "stand-in"
    override val iconCount: Int get() = characters.size
    override val icons: List<String> get() = characters.keys.toList()
    override val author = ""
    override val url = ""
    override val description = ""
    override val license = ""
    override val licenseUrl = ""

    override fun getIcon(key: String): IIcon = Icon.valueOf(key)

    enum class Icon(override val character: Char) : IIcon {
        ion_ios_cloud_download_outline(MaterialDesignIconic.Icon.gmi_cloud_download.character);

        override val typeface: ITypeface get() = Ionicons
    }
}
