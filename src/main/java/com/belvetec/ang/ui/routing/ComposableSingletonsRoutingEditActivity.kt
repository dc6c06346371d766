/*
 * Holds three fixed composable UI fragments as properties of a singleton object, so each lambda is
 * built once and the same instance is reused on every recomposition. Two draw icons for deleting
 * and saving a config; the third lays out an icon, an 8 dp gap and a label in a row.
 */
package com.belvetec.ang.ui.routing

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.belvetec.ang.R

internal object ComposableSingletonsRoutingEditActivity {
    val `lambda-1`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = stringResource(R.string.menu_item_del_config)
        )
    }

    val `lambda-2`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_fab_check),
            contentDescription = stringResource(R.string.menu_item_save_config)
        )
    }

    /**
     * The RowScope receiver means this can only be invoked as row content; the icon's description
     * is null because the Text beside it already names the action.
     */
    val `lambda-3`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_per_apps_24dp),
            contentDescription = null
        )
        Spacer(Modifier.width(8.dp))
        Text(text = stringResource(R.string.routing_settings_process_select))
    }
}
