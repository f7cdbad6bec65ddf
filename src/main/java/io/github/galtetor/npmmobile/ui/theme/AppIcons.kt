package io.github.galtetor.npmmobile.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * Each icon is a lazy property, so its value is built on first read and then reused. The default
 * lazy mode synchronizes that first build across threads.
 */
object AppIcons {
    /**
     * Within one factory each number appears only once: themeLambda2 takes 0 to 29, themeLambda0
     * takes 0 and 14 to 29, and themeKtLambda2 takes 1 to 5. Check those ranges before adding an
     * entry.
     */
    private val Dashboard by lazy(themeLambda0(0))
    /**
     * The number is only distinct within its own factory. Hosts and Stream both pass 5, but to
     * different factories.
     */
    private val Hosts by lazy(themeKtLambda2(5))
    private val Redirect by lazy(themeLambda0(25))
    private val Stream by lazy(themeLambda2(5))
    val Dead by lazy(themeLambda2(14))
    val Certificate by lazy(themeLambda2(20))
    val AccessList by lazy(themeLambda2(25))
    private val Users by lazy(themeLambda2(26))
    private val History by lazy(themeLambda2(28))
    private val Settings by lazy(themeLambda2(29))
    private val More by lazy(themeLambda0(24))
    val Add by lazy(themeLambda2(0))
    val Delete by lazy(themeLambda2(16))
    private val Power by lazy(themeLambda2(27))

    private val Search by lazy(themeKtLambda2(1))
    private val Close by lazy(themeKtLambda2(2))
    private val Back by lazy(themeKtLambda2(3))
    private val Check by lazy(themeKtLambda2(4))
    private val CheckCircle by lazy(themeLambda0(14))
    private val Error by lazy(themeLambda0(15))
    private val Warning by lazy(themeLambda0(16))
    private val Info by lazy(themeLambda0(17))
    private val Visibility by lazy(themeLambda0(18))
    private val VisibilityOff by lazy(themeLambda0(19))
    private val Logout by lazy(themeLambda0(20))
    private val Person by lazy(themeLambda0(21))
    private val Key by lazy(themeLambda0(22))
    private val Lock by lazy(themeLambda0(23))
    private val LockOpen by lazy(themeLambda0(26))
    private val Download by lazy(themeLambda0(27))
    private val UploadFile by lazy(themeLambda0(28))
    val OpenInNew by lazy(themeLambda0(29))

    private val Copy by lazy(themeLambda2(1))
    private val Public by lazy(themeLambda2(2))
    private val Schedule by lazy(themeLambda2(3))
    private val MoreVert by lazy(themeLambda2(4))
    private val Renew by lazy(themeLambda2(6))
    private val Security by lazy(themeLambda2(7))
    private val Palette by lazy(themeLambda2(8))
    private val Bug by lazy(themeLambda2(9))
    private val Cloud by lazy(themeLambda2(10))
    private val Route by lazy(themeLambda2(11))
    private val Code by lazy(themeLambda2(12))
    private val Language by lazy(themeLambda2(13))
    private val PersonAdd by lazy(themeLambda2(15))
    private val Mail by lazy(themeLambda2(17))
    private val Update by lazy(themeLambda2(18))
    private val Server by lazy(themeLambda2(19))
    private val Web by lazy(themeLambda2(21))
    private val Admin by lazy(themeLambda2(22))
    private val ChevronRight by lazy(themeLambda2(23))
    private val Lan by lazy(themeLambda2(24))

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
