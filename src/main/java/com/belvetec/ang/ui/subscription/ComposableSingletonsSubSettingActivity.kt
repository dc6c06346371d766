/*
 * Keeps eight composable lambdas as fields of one object so each is created once and then reused.
 * Five draw icons, two show the OK and Cancel texts as RowScope content, and one shows a plain
 * text label. Each is wrapped by composableLambdaInstance under a fixed numeric key.
 */
package com.belvetec.ang.ui.subscription

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

object `ComposableSingletons$SubSettingActivityKt` {

    //491324904
    internal val `lambda$491324904`: @Composable () -> Unit = composableLambdaInstance(491324904, false) @Composable {
        // The add icon takes its description from a string resource, so the description follows
        // the device language.
        Icon(
            painter = painterResource(id = R.drawable.ic_add_24dp), contentDescription = stringResource(
                R.string.menu_item_add_config
            )
        )
    } as @Composable () -> Unit

    //1802098449
    internal val `lambda$1802098449`: @Composable () -> Unit = composableLambdaInstance(1802098449, false) @Composable {
        // The restore icon reuses the subscription-update title string as its description, the
        // same text the last lambda in this object shows.
        Icon(
            painter = painterResource(id = R.drawable.ic_restore_24dp), contentDescription =
            stringResource(
                R.string.title_sub_update
            )
        )
    } as @Composable () -> Unit

    //1330884315
    internal val `lambda$1330884315`: @Composable () -> Unit = composableLambdaInstance(1330884315, false) @Composable {
        // Unlike the icons above, the share, edit and delete icons use fixed English descriptions
        // that do not change with the device language.
        Icon(
            painter = painterResource(R.drawable.ic_share_24dp),
            contentDescription = "Share"
        )
    } as @Composable () -> Unit

    //-1960524928
    internal val `lambda$_1960524928`: @Composable () -> Unit = composableLambdaInstance(-1960524928, false) @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_edit_24dp),
            contentDescription = "Edit"
        )
    } as @Composable () -> Unit

    //-126124361
    internal val `lambda$_126124361`: @Composable () -> Unit = composableLambdaInstance(-126124361, false) @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = "Delete"
        )
    } as @Composable () -> Unit

    //-954746210
    internal val `lambda$_954746210`: @Composable RowScope.() -> Unit = composableLambdaInstance(-954746210, false) @Composable { _: RowScope ->
        Text(text = stringResource(id = android.R.string.ok))
    } as @Composable RowScope.() -> Unit

    //1989810976
    internal val `lambda$1989810976`: @Composable RowScope.() -> Unit = composableLambdaInstance(1989810976, false) @Composable { _: RowScope ->
        Text(text = stringResource(id = android.R.string.cancel))
    } as @Composable RowScope.() -> Unit

    //-513107739
    internal val `lambda$_513107739`: @Composable () -> Unit = composableLambdaInstance(-513107739, false) @Composable {
        // Uses the same string resource as the restore icon's description, but shows it as visible
        // text rather than leaving it for accessibility services only.
        Text(text = stringResource(R.string.title_sub_update))
    } as @Composable () -> Unit
}
