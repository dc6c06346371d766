/*
 * Keeps eight fixed composable fragments for the routing settings screen in a singleton object, so
 * each lambda is allocated once and reused across recompositions. They cover an add-rule icon, an
 * icon without a description, four text labels for importing and exporting rulesets, a padded
 * rule-title heading for a lazy list, and an edit icon. None takes parameters, so each renders the
 * same wherever it is passed.
 */
package com.belvetec.ang.ui.routing

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.belvetec.ang.R

internal object ComposableSingletonsRoutingSettingActivity {
    val `lambda-1`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_add_24dp),
            contentDescription = stringResource(R.string.routing_settings_add_rule)
        )
    }

    /**
     * Passing null as contentDescription makes screen readers treat this icon as decorative.
     */
    val `lambda-2`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_more_vert_24dp),
            contentDescription = null
        )
    }

    /**
     * Holds only a Text with no modifier, so its size and placement come from whichever container
     * invokes it.
     */
    val `lambda-3`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.routing_settings_import_predefined_rulesets))
    }

    val `lambda-4`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.routing_settings_import_rulesets_from_clipboard))
    }

    val `lambda-5`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.routing_settings_import_rulesets_from_qrcode))
    }

    val `lambda-6`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.routing_settings_export_rulesets_to_clipboard))
    }

    /**
     * The LazyItemScope receiver limits this to being invoked as an item inside a lazy list.
     */
    val `lambda-7`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.routing_settings_rule_title),
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyLarge,
        )
    }

    /**
     * Its description is a literal string, not a string resource, so it stays the same in every
     * locale.
     */
    val `lambda-8`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_edit_24dp),
            contentDescription = "Edit"
        )
    }
}
