/*
 * Provides shared composable lambdas for the server screen: delete and save icons with localized
 * descriptions and a row-scoped fetch label. Each val is created once, so repeated uses reuse the
 * same lambda object.
 */
package com.belvetec.ang.ui.server

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

object `ComposableSingletons$ServerActivityKt` {
    /**
     * The description comes from the delete-config string resource, so it follows the current
     * locale.
     */
    internal val `lambda$195136588`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_delete_24dp),
            stringResource(R.string.menu_item_del_config)
        )
    }

    internal val `lambda$_1426086991`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_fab_check),
            stringResource(R.string.menu_item_save_config)
        )
    }

    /**
     * Needs a RowScope receiver, so it only fits row-scoped slots; it renders a single Text with
     * the fetch label.
     */
    internal val `lambda$_1323882426`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.pinned_ca256_action_fetch)) }
}
