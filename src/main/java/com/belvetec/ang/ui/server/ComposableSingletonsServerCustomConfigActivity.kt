/*
 * Supplies two reusable icon lambdas, delete and save, for the custom config screen, each
 * initialized once on the object and shared by every caller.
 */
package com.belvetec.ang.ui.server

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

object `ComposableSingletons$ServerCustomConfigActivityKt` {
    /**
     * The delete drawable is labelled with the delete-config string for accessibility.
     */
    internal val `lambda$_1976047582`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_delete_24dp),
            stringResource(R.string.menu_item_del_config)
        )
    }

    /**
     * Same save icon pairing as the other server screens.
     */
    internal val `lambda$389196487`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_fab_check),
            stringResource(R.string.menu_item_save_config)
        )
    }
}
