/*
 * Keeps two shared icon lambdas for the group screen: delete and save, each built once with its
 * drawable and a localized description.
 */
package com.belvetec.ang.ui.server

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

object `ComposableSingletons$ServerGroupActivityKt` {
    /**
     * The description is resolved through stringResource, so it updates with locale changes.
     */
    internal val `lambda$1282881610`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_delete_24dp),
            stringResource(R.string.menu_item_del_config)
        )
    }

    /**
     * The check drawable signals saving; the text comes from the save-config string.
     */
    internal val `lambda$527895813`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_fab_check),
            stringResource(R.string.menu_item_save_config)
        )
    }
}
