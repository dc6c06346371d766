/*
 * Holds the composable lambdas used by the proxy chain screen: delete and save icons for the whole
 * config, an add icon and a remove icon for chain members, and a header text for the member list.
 * Each is a single shared instance on the object. The header needs a LazyItemScope receiver, so it
 * can only be emitted as an item inside a lazy list.
 */
package com.belvetec.ang.ui.server

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belvetec.ang.R

object `ComposableSingletons$ServerProxyChainActivityKt` {
    internal val `lambda$_1124637166`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_delete_24dp),
            stringResource(R.string.menu_item_del_config)
        )
    }

    internal val `lambda$_289922291`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_fab_check),
            stringResource(R.string.menu_item_save_config)
        )
    }

    /**
     * Plus icon for adding a chain member; its description is a fixed literal, not a string
     * resource.
     */
    internal val `lambda$_611487831`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_add_24dp),
            "Add member"
        )
    }

    // Header row above the chain member list
    internal val `lambda$_312621265`: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            stringResource(R.string.server_proxy_chain_members),
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * Reuses the delete drawable but with the literal "Remove" as its description, telling
     * per-member removal apart from deleting the whole config.
     */
    internal val `lambda$_626368650`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_delete_24dp),
            "Remove"
        )
    }
}
