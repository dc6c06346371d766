/*
 * Holds stateless composable lambdas for a server screen: the pinned CA256 fetch label plus delete
 * and save icons. Because they are vals on an object, each lambda is built once and every caller
 * shares that instance.
 */
package com.belvetec.ang.ui.server

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

object `ComposableSingletons$BaseServerActivityKt` {
    /**
     * The RowScope receiver lets this be passed into row-scoped content slots; it draws only the
     * fetch label, read from resources on each composition.
     */
    internal val `lambda$1067051164`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.pinned_ca256_action_fetch)) }

    internal val `lambda$391928302`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_delete_24dp),
            stringResource(R.string.menu_item_del_config)
        )
    }

    /**
     * The save icon pairs the check drawable with the save-config string, so screen readers
     * announce the save action.
     */
    internal val `lambda$_261326999`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_fab_check),
            stringResource(R.string.menu_item_save_config)
        )
    }
}
