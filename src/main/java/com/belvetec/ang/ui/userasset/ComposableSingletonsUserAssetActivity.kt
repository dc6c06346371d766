/*
 * Holds fixed composable content as values of one object: icon slots pairing a drawable with a
 * string-resource description, a header text for a lazy list, and plain text labels. None of the
 * lambdas reads outside state, so each is created once with the object and the same instance is
 * reused wherever it is passed.
 */
package com.belvetec.ang.ui.userasset

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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

object `ComposableSingletons$UserAssetActivityKt` {

    /**
     * The edit and delete icons are pinned to 24 dp. The description comes from a string resource,
     * so the icon has an accessibility label even though no text is shown.
     */
    internal val `lambda$_1100564622`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_edit_24dp),
            contentDescription = stringResource(id = R.string.menu_item_edit_config),
            modifier = Modifier.size(24.dp)
        )
    }

    internal val `lambda$1743081389`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_delete_24dp),
            contentDescription = stringResource(id = R.string.menu_item_del_config),
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * The LazyItemScope receiver means this can only serve as item content inside a lazy list; the
     * 16 dp padding applies to all four sides.
     */
    internal val `lambda$833281955`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.title_user_asset_setting),
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * Unlike the edit and delete icons, the add and download icons set no size modifier.
     */
    internal val `lambda$1233334411`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_add_24dp),
            contentDescription = stringResource(id = R.string.menu_item_add_asset)
        )
    }

    internal val `lambda$1905731717`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_cloud_download_24dp),
            contentDescription = stringResource(id = R.string.menu_item_download_file)
        )
    }

    /**
     * These three slots are text-only labels with no icon, each read from its own string resource.
     */
    internal val `lambda$_1019347390`: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.menu_item_add_file))
    }

    internal val `lambda$_1546296661`: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.menu_item_add_url))
    }

    internal val `lambda$_254826038`: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.menu_item_scan_qrcode))
    }
}
