/*
 * Supplies the app's icons as Compose ImageVector values, each built from one SVG path string by
 * the icon helper at the end of the object. Every property delegates to lazy, so its path is
 * parsed and assembled on first read and the same instance is returned after that. All paths share
 * the 960-unit viewport and one black fill, so each shape's size within the icon follows directly
 * from its coordinates.
 */
package io.github.galtetor.npmmobile.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * Kotlin's default lazy mode synchronizes the first build, so concurrent first reads still produce
 * one instance per icon.
 */
object AppIcons {
    /**
     * The square spans 160 to 800, which is 640 of 960 units, so at 24dp it draws 16dp wide with a
     * 4dp margin on each side.
     */
    val Dashboard by lazy { icon("Dashboard", "M160,160 L800,160 L800,800 L160,800 Z") }
    val Hosts by lazy { icon("Hosts", "M850,480 L665,800 L295,800 L110,480 L295,160 L665,160 Z") }
    val Redirect by lazy { icon("Redirect", "M120,400 L560,400 L560,200 L840,480 L560,760 L560,560 L120,560 Z") }
    val Stream by lazy { icon("Stream", "M280,200 L840,200 L680,760 L120,760 Z") }
    val Dead by lazy { icon("Dead", "M480,820 L134,220 L826,220 Z") }
    val Certificate by lazy { icon("Certificate", "M480,100 L841,363 L703,787 L257,787 L119,363 Z") }
    val AccessList by lazy { icon("AccessList", "M480,100 L800,220 L800,480 L480,860 L160,480 L160,220 Z") }
    /**
     * The radius-360 arc joins points 720 units apart, exactly its diameter, so it traces a
     * half-disc closed by the flat baseline.
     */
    val Users by lazy { icon("Users", "M120,720 A360,360 0 0,1 840,720 Z") }
    /**
     * Large-arc flag 1 takes the 270-degree way from (840,480) to (480,120) around the centre
     * (480,480), leaving one quarter of the disc empty.
     */
    val History by lazy { icon("History", "M480,480 L840,480 A360,360 0 1,1 480,120 Z") }
    val Settings by lazy { icon("Settings", "M480,100 L582,234 L749,211 L726,378 L860,480 L726,582 L749,749 L582,726 L480,860 L378,726 L211,749 L234,582 L100,480 L234,378 L211,211 L378,234 Z") }
    /**
     * Radius-80 arcs on a 160-unit-high bar join through zero-length V480 segments into full
     * semicircular ends.
     */
    val More by lazy { icon("More", "M200,400 H760 A80,80 0 0,1 840,480 V480 A80,80 0 0,1 760,560 H200 A80,80 0 0,1 120,480 V480 A80,80 0 0,1 200,400 Z") }
    val Add by lazy { icon("Add", "M400,120 L560,120 L560,400 L840,400 L840,560 L560,560 L560,840 L400,840 L400,560 L120,560 L120,400 L400,400 Z") }
    val Delete by lazy { icon("Delete", "M160,200 L800,200 L680,840 L280,840 Z") }
    val Power by lazy { icon("Power", "M480,100 C480,100 800,420 800,600 A320,320 0 0,1 160,600 C160,420 480,100 480,100 Z") }
    /**
     * A full circle needs two half arcs, because an arc whose end equals its start draws nothing.
     * The diagonal bar is a second subpath.
     */
    val Search by lazy { icon("Search", "M150,400 A250,250 0 1,1 650,400 A250,250 0 1,1 150,400 Z M540,600 L600,540 L860,800 L800,860 Z") }
    val Close by lazy { icon("Close", "M678,169 L791,282 L593,480 L791,678 L678,791 L480,593 L282,791 L169,678 L367,480 L169,282 L282,169 L480,367 Z") }
    val Back by lazy { icon("Back", "M840,400 L400,400 L400,200 L120,480 L400,760 L400,560 L840,560 Z") }
    val Check by lazy { icon("Check", "M120,500 L220,400 L380,560 L740,200 L840,300 L380,760 Z") }
    val CheckCircle by lazy { icon("CheckCircle", "M100,480 A380,380 0 1,1 860,480 A380,380 0 1,1 100,480 Z") }
    val Error by lazy { icon("Error", "M831,625 L625,831 L335,831 L129,625 L129,335 L335,129 L625,129 L831,335 Z") }
    val Warning by lazy { icon("Warning", "M480,120 L844,750 L116,750 Z") }
    val Info by lazy { icon("Info", "M480,100 L777,243 L850,565 L645,822 L315,822 L110,565 L183,243 Z") }
    /**
     * Each quadratic curve peaks at its midpoint, (480 + 2×80 + 480) / 4 = 280, so the lens
     * reaches 200 units above and below the centre line.
     */
    val Visibility by lazy { icon("Visibility", "M80,480 Q480,80 880,480 Q480,880 80,480 Z") }
    val VisibilityOff by lazy { icon("VisibilityOff", "M160,240 L240,160 L800,720 L720,800 Z") }
    val Logout by lazy { icon("Logout", "M120,200 L600,200 L840,480 L600,760 L120,760 Z") }
    val Person by lazy { icon("Person", "M120,240 H840 A360,360 0 0,1 120,240 Z") }
    val Key by lazy { icon("Key", "M480,80 L579,381 L880,480 L579,579 L480,880 L381,579 L80,480 L381,381 Z") }
    val Lock by lazy { icon("Lock", "M280,120 L680,120 L680,840 L280,840 Z") }
    val LockOpen by lazy { icon("LockOpen", "M200,120 L400,120 L400,640 L760,640 L760,840 L200,840 Z") }
    val Download by lazy { icon("Download", "M560,120 L560,560 L760,560 L480,840 L200,560 L400,560 L400,120 Z") }
    val UploadFile by lazy { icon("UploadFile", "M400,840 L400,400 L200,400 L480,120 L760,400 L560,400 L560,840 Z") }
    val OpenInNew by lazy { icon("OpenInNew", "M169,678 L480,367 L339,225 L735,225 L735,621 L593,480 L282,791 Z") }
    /**
     * The squares overlap between 360 and 600 and wind the same way, so the default non-zero fill
     * keeps the overlap filled.
     */
    val Copy by lazy { icon("Copy", "M120,120 L600,120 L600,600 L120,600 Z M360,360 L840,360 L840,840 L360,840 Z") }
    val Public by lazy { icon("Public", "M480,90 L597,277 L818,285 L714,480 L818,675 L597,683 L480,870 L363,683 L142,675 L246,480 L142,285 L363,277 Z") }
    val Schedule by lazy { icon("Schedule", "M480,480 L480,120 A360,360 0 0,1 840,480 Z") }
    val MoreVert by lazy { icon("MoreVert", "M480,120 H480 A80,80 0 0,1 560,200 V760 A80,80 0 0,1 480,840 H480 A80,80 0 0,1 400,760 V200 A80,80 0 0,1 480,120 Z") }
    /**
     * The inner circle's arcs use sweep flag 0, the reverse of the outer circle, so non-zero
     * filling leaves the centre empty. The result is a ring 380 − 220 = 160 units thick.
     */
    val Renew by lazy { icon("Renew", "M100,480 A380,380 0 1,1 860,480 A380,380 0 1,1 100,480 Z M260,480 A220,220 0 1,0 700,480 A220,220 0 1,0 260,480 Z") }
    val Security by lazy { icon("Security", "M480,80 L579,344 L860,356 L640,532 L715,804 L480,648 L245,804 L320,532 L100,356 L381,344 Z") }
    val Palette by lazy { icon("Palette", "M360,160 H600 A200,200 0 0,1 800,360 V600 A200,200 0 0,1 600,800 H360 A200,200 0 0,1 160,600 V360 A200,200 0 0,1 360,160 Z") }
    val Bug by lazy { icon("Bug", "M240,480 A240,380 0 1,1 720,480 A240,380 0 1,1 240,480 Z") }
    val Cloud by lazy { icon("Cloud", "M240,320 H720 A160,160 0 0,1 880,480 V480 A160,160 0 0,1 720,640 H240 A160,160 0 0,1 80,480 V480 A160,160 0 0,1 240,320 Z") }
    val Route by lazy { icon("Route", "M480,80 L880,480 L480,880 L80,480 Z") }
    val Code by lazy { icon("Code", "M120,480 L360,240 L440,320 L280,480 L440,640 L360,720 Z M840,480 L600,240 L520,320 L680,480 L520,640 L600,720 Z") }
    val Language by lazy { icon("Language", "M160,120 L800,120 L560,480 L800,840 L160,840 L400,480 Z") }
    val PersonAdd by lazy { icon("PersonAdd", "M120,160 L840,160 L840,360 L580,360 L580,840 L380,840 L380,360 L120,360 Z") }
    val Mail by lazy { icon("Mail", "M80,240 L880,240 L880,720 L80,720 Z") }
    val Update by lazy { icon("Update", "M240,140 L820,480 L240,820 Z") }
    val Server by lazy { icon("Server", "M720,140 L140,480 L720,820 Z") }
    val Web by lazy { icon("Web", "M80,480 L480,280 L880,480 L480,680 Z") }
    val Admin by lazy { icon("Admin", "M120,760 L120,280 L320,480 L480,200 L640,480 L840,280 L840,760 Z") }
    val ChevronRight by lazy { icon("ChevronRight", "M320,160 L640,480 L320,800 L240,720 L480,480 L240,240 Z") }
    /**
     * The arrow tips reach x=80 and x=880, which leaves 80 units, or 2dp at 24dp, on each side.
     */
    val Lan by lazy { icon("Lan", "M80,480 L280,240 L280,400 L680,400 L680,240 L880,480 L680,720 L680,560 L280,560 L280,720 Z") }

    // Builds a 24dp icon on a 960x960 viewport from SVG path data, filled black.
    fun icon(name: String, pathData: String): ImageVector =
        ImageVector.Builder(
            name = name,
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 960f,
            viewportHeight = 960f,
        )
            .addGroup()
            .addPath(pathData = addPathNodes(pathData), fill = SolidColor(Color.Black))
            .clearGroup()
            .build()
}
