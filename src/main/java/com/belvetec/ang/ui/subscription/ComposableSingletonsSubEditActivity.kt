/*
 * Holds two shared icon lambdas, each built once as a field of one object so every use reuses the
 * same instance: one draws a delete icon and one a check icon. Both take their content
 * descriptions from string resources.
 */
package com.belvetec.ang.ui.subscription

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

object `ComposableSingletons$SubEditActivityKt` {

    //500504975
    internal val `lambda$500504975`: @Composable () -> Unit = composableLambdaInstance(500504975, false) @Composable {
        // The delete icon's description comes from a string resource, so screen readers announce
        // it in the device language.
        Icon(
            painter = painterResource(id = R.drawable.ic_delete_24dp), contentDescription = stringResource(
                R.string.menu_item_del_config
            )
        )
    } as @Composable () -> Unit

    //-131348940
    internal val `lambda$_131348940`: @Composable () -> Unit = composableLambdaInstance(-131348940, false) @Composable {
        Icon(
            painter = painterResource(id = R.drawable.ic_fab_check), contentDescription = stringResource(
                R.string.menu_item_save_config
            )
        )
    } as @Composable () -> Unit
}
