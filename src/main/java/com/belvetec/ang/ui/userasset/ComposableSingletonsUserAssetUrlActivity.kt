/*
 * Keeps two icon slots, delete and save, as values of one object so each is built once and reused.
 * Each reads its drawable and its accessibility description from resources and sets no size
 * modifier.
 */
package com.belvetec.ang.ui.userasset

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.belvetec.ang.R

object `ComposableSingletons$UserAssetUrlActivityKt` {

    internal val `lambda$1991744626`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_delete_24dp),
            contentDescription = stringResource(id = R.string.menu_item_del_config)
        )
    }

    internal val `lambda$1278625581`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_fab_check),
            contentDescription = stringResource(id = R.string.menu_item_save_config)
        )
    }
}
