/*
 * Renders the settings screen as one scrolling Compose column of grouped switch, list, edit and
 * menu rows, each bound to a named preference through an MmkvManager state holder. Every row reads
 * its holder, and its callback assigns the holder, so the screen keeps no separate copy of the
 * settings. A few derived flags decide which rows are enabled: VPN mode, whether the hev tunnel is
 * active, and whether the local proxy is in effect. Some callbacks also change a second preference
 * or call SettingsChangeManager, ThemeManager or the view model. Observatory values pass through
 * view model validators before being stored, and the root switches request root from the view
 * model before turning on.
 */
package com.belvetec.ang.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.belvetec.ang.R
import com.belvetec.ang.compose.AppTopBar
import com.belvetec.ang.compose.PreferenceGroupHeader
import com.belvetec.ang.compose.SettingsEditItem
import com.belvetec.ang.compose.SettingsListItem
import com.belvetec.ang.compose.SettingsMenuItem
import com.belvetec.ang.compose.SettingsSwitchItem
import com.belvetec.ang.compose.ThemeManager
import com.belvetec.ang.compose.verticalScrollbar
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.SettingsChangeManager
import com.belvetec.ang.root.RootManager

/**
 * The caller supplies navigation through onBackClick and onModeHelpClicked. The view model
 * supplies the loading flag, the observatory validators and the root request; everything else is
 * read and written through MmkvManager holders.
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    onBackClick: () -> Unit,
    onModeHelpClicked: () -> Unit
) {
    // The scrollbar and the scroll modifier below share this one scroll state, so the bar follows
    // the same position the content is scrolled to.
    val scrollState = rememberScrollState()
    // Collected with lifecycle awareness. The value only drives the loading indicator passed to
    // the top bar.
    val isLoading by viewModel.isLoading().collectAsStateWithLifecycle()

    // General Settings
    var localDnsEnabled by MmkvManager.rememberMmkvBool("pref_local_dns_enabled", false)
    // Each holder pairs a preference key with a default. Reading the delegated var gives the
    // current value, and assigning it goes back through the same holder, which is how every row's
    // callback stores its change.
    var fakeDnsEnabled by MmkvManager.rememberMmkvBool("pref_fake_dns_enabled", false)
    var appendHttpProxy by MmkvManager.rememberMmkvBool("pref_append_http_proxy", false)
    var vpnDns by MmkvManager.rememberMmkvString("pref_vpn_dns", "")
    // List-backed preferences are kept as strings even when they look like indexes, such as "0"
    // here. SettingsListItem receives them as selectedValue next to string value arrays.
    var vpnBypassLan by MmkvManager.rememberMmkvString("pref_vpn_bypass_lan", "0")
    var vpnInterfaceAddressConfigIndex by MmkvManager.rememberMmkvString("pref_vpn_interface_address_config_index", "0")
    // Free-text and numeric fields default to an empty string. Numeric ones are still held as
    // text, so whatever reads them must parse them.
    var vpnMtu by MmkvManager.rememberMmkvString("pref_vpn_mtu", "")

    // Mux Settings
    var muxEnabled by MmkvManager.rememberMmkvBool("pref_mux_enabled", false)
    var muxConcurrency by MmkvManager.rememberMmkvString("pref_mux_concurrency", "8")
    // This text is parsed below into muxXudpConcurrencyInt, which gates the XUDP QUIC row. The
    // text itself is stored unparsed.
    var muxXudpConcurrency by MmkvManager.rememberMmkvString("pref_mux_xudp_concurrency", "8")
    var muxXudpQuic by MmkvManager.rememberMmkvString("pref_mux_xudp_quic", "reject")

    // Fragment Settings
    var fragmentEnabled by MmkvManager.rememberMmkvBool("pref_fragment_enabled", false)
    // The stored value comes from the fragment_packets array, which serves as both labels and
    // values.
    var fragmentPackets by MmkvManager.rememberMmkvString("pref_fragment_packets", "tlshello")
    // Range values such as "50-100" are typed as free text and are not marked numeric, unlike
    // maxsplit.
    var fragmentLength by MmkvManager.rememberMmkvString("pref_fragment_length", "50-100")
    var fragmentInterval by MmkvManager.rememberMmkvString("pref_fragment_interval", "10-20")
    var fragmentMaxsplit by MmkvManager.rememberMmkvString("pref_fragment_maxsplit", "10")

    // Observatory Settings
    var observatoryLeastPingInterval by MmkvManager.rememberMmkvString("pref_observatory_least_ping_interval", "3m")
    // Duration strings like "3m" or "30s". Edits to the duration fields are stored only after the
    // view model validator accepts them; see the observatory rows.
    var observatoryLeastLoadInterval by MmkvManager.rememberMmkvString("pref_observatory_least_load_interval", "5m")
    var observatoryLeastLoadMethod by MmkvManager.rememberMmkvString("pref_observatory_least_load_method", "HEAD")
    var observatoryLeastLoadSampling by MmkvManager.rememberMmkvString("pref_observatory_least_load_sampling", "2")
    var observatoryLeastLoadTimeout by MmkvManager.rememberMmkvString("pref_observatory_least_load_timeout", "30s")

    // Mode and Tunnel Settings
    var mode by MmkvManager.rememberMmkvString("pref_mode", "VPN")
    // When turning on, the root switches store true only after the root check; see the Mode
    // Settings rows.
    var rootModeEnabled by MmkvManager.rememberMmkvBool("pref_root_mode_enabled", false)
    var rootLanSharing by MmkvManager.rememberMmkvBool("pref_root_lan_sharing", false)
    var hevTunnelLoglevel by MmkvManager.rememberMmkvString("pref_hev_tunnel_loglevel", "warning")
    var hevTunnelRwTimeoutV2 by MmkvManager.rememberMmkvString("pref_hev_tunnel_rw_timeout_v2", "")
    // Defaults to true, so in VPN mode the hev tunnel is active unless the user turns it off, and
    // the local proxy then counts as enabled.
    var useHevTunnelV2 by MmkvManager.rememberMmkvBool("pref_use_hev_tunnel_v2", true)

    // Local Proxy and UI Settings
    var enableLocalProxy by MmkvManager.rememberMmkvBool("pref_enable_local_proxy", true)
    // The socks port is editable only while the local proxy is in effect and the dynamic port is
    // off.
    var socksPort by MmkvManager.rememberMmkvString("pref_socks_port", "")
    var dynamicSocksPort by MmkvManager.rememberMmkvBool("pref_dynamic_socks_port", false)
    var socksUsername by MmkvManager.rememberMmkvString("pref_socks_username", "")
    // Edited with isPassword set on its row.
    var socksPassword by MmkvManager.rememberMmkvString("pref_socks_password", "")
    var socksEnableUdp by MmkvManager.rememberMmkvBool("pref_socks_enable_udp", false)
    var proxySharingEnabled by MmkvManager.rememberMmkvBool("pref_proxy_sharing_enabled", false)
    var speedEnabled by MmkvManager.rememberMmkvBool("pref_speed_enabled", false)
    var confirmRemove by MmkvManager.rememberMmkvBool("pref_confirm_remove", false)
    var doubleColumnDisplay by MmkvManager.rememberMmkvBool("pref_double_column_display", false)
    var groupAllDisplay by MmkvManager.rememberMmkvBool("pref_group_all_display", false)
    var language by MmkvManager.rememberMmkvString("pref_language", "auto")
    var uiModeNight by MmkvManager.rememberMmkvString("pref_ui_mode_night", "0")
    var ipv6Enabled by MmkvManager.rememberMmkvBool("pref_ipv6_enabled", false)
    var preferIpv6 by MmkvManager.rememberMmkvBool("pref_prefer_ipv6", false)
    // The holder is kept in a val and also delegated to. The var delegates to that same holder
    // object, so reads and writes through either stay in step.
    val sniffingEnabledState = MmkvManager.rememberMmkvBool("pref_sniffing_enabled", true)
    var sniffingEnabled by sniffingEnabledState
    val routeOnlyEnabledState = MmkvManager.rememberMmkvBool("pref_route_only_enabled", false)
    var routeOnlyEnabled by routeOnlyEnabledState

    // DNS Settings
    var remoteDns by MmkvManager.rememberMmkvString("pref_remote_dns", "")
    var domesticDns by MmkvManager.rememberMmkvString("pref_domestic_dns", "")
    var dnsHosts by MmkvManager.rememberMmkvString("pref_dns_hosts", "")

    // Core Settings
    var coreLoglevel by MmkvManager.rememberMmkvString("pref_core_loglevel", "warning")
    var outboundDomainResolveMethod by MmkvManager.rememberMmkvString("pref_outbound_domain_resolve_method", "0")

    // Advanced Settings
    var isBooted by MmkvManager.rememberMmkvBool("pref_is_booted", false)
    var autoRemoveInvalidAfterTest by MmkvManager.rememberMmkvBool("pref_auto_remove_invalid_after_test", false)
    var autoSortAfterTest by MmkvManager.rememberMmkvBool("pref_auto_sort_after_test", false)
    var delayTestUrl by MmkvManager.rememberMmkvString("pref_delay_test_url", "")
    var realPingConcurrency by MmkvManager.rememberMmkvString("pref_real_ping_concurrency", "16")
    var ipApiUrl by MmkvManager.rememberMmkvString("pref_ip_api_url", "")

    // Derived States
    val isVpnMode = mode == "VPN"
    // Needs both VPN mode and the switch. With mode set to anything other than "VPN", this is
    // false even though useHevTunnelV2 stays true, and the hev log level and timeout rows disable.
    val hevTunnelEnabled = isVpnMode && useHevTunnelV2
    // The local proxy is always in use while the hev tunnel is active
    val localProxyEnabled = enableLocalProxy || hevTunnelEnabled
    // Non-numeric or empty text falls back to 8. For example, "abc" gives 8 and keeps the QUIC row
    // enabled, "-1" gives -1 and disables it, and "0" gives 0 and leaves it enabled.
    val muxXudpConcurrencyInt = muxXudpConcurrency.toIntOrNull() ?: 8

    // List values
    val languageList = stringArrayResource(R.array.language_select).toList()
    // Label arrays and value arrays are passed to SettingsListItem as parallel lists, so each list
    // and its value list must match in length and order for a label to map to the right stored
    // value.
    val languageValuesList = stringArrayResource(R.array.language_select_value).toList()
    val uiModeNightList = stringArrayResource(R.array.ui_mode_night).toList()
    val uiModeNightValueList = stringArrayResource(R.array.ui_mode_night_value).toList()
    val vpnBypassLanList = stringArrayResource(R.array.vpn_bypass_lan).toList()
    val vpnBypassLanValueList = stringArrayResource(R.array.vpn_bypass_lan_value).toList()
    val vpnInterfaceAddressList = stringArrayResource(R.array.vpn_interface_address).toList()
    val vpnInterfaceAddressValueList = stringArrayResource(R.array.vpn_interface_address_value).toList()
    val hevTunnelLoglevelList = stringArrayResource(R.array.hev_tunnel_loglevel).toList()
    // The same array serves for labels and values, so the stored log level is exactly the shown
    // text. The same holds for core log level, fragment packets and the least-load method.
    val hevTunnelLoglevelValueList = stringArrayResource(R.array.hev_tunnel_loglevel).toList()
    val coreLoglevelList = stringArrayResource(R.array.core_loglevel).toList()
    val coreLoglevelValueList = stringArrayResource(R.array.core_loglevel).toList()
    val outboundDomainResolveMethodList = stringArrayResource(R.array.outbound_domain_resolve_method).toList()
    val outboundDomainResolveMethodValueList = stringArrayResource(R.array.outbound_domain_resolve_method_value).toList()

    val muxXudpQuicList = stringArrayResource(R.array.mux_xudp_quic_entries).toList()
    val muxXudpQuicValueList = stringArrayResource(R.array.mux_xudp_quic_value).toList()

    val fragmentPacketsList = stringArrayResource(R.array.fragment_packets).toList()
    val fragmentPacketsValueList = stringArrayResource(R.array.fragment_packets).toList()

    val observatoryLeastLoadMethodList = stringArrayResource(R.array.observatory_least_load_method).toList()
    val observatoryLeastLoadMethodValueList = stringArrayResource(R.array.observatory_least_load_method).toList()

    val modeList = stringArrayResource(R.array.mode_entries).toList()
    // isVpnMode compares the selected mode value to "VPN", so the value array must contain that
    // exact string for the VPN-only rows to enable.
    val modeValueList = stringArrayResource(R.array.mode_value).toList()

    // The padding the Scaffold hands to its content is applied before the scroll modifiers, so
    // rows are laid out inside the area left by the top bar and insets.
    Scaffold(
        topBar = {
            AppTopBar(
                title = stringResource(R.string.title_settings),
                onBackClick = onBackClick,
                isLoading = isLoading
            )
        },
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScrollbar(scrollState)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // UI Settings
            PreferenceGroupHeader(title = stringResource(R.string.title_ui_settings))
            SettingsSwitchItem(title = stringResource(R.string.title_pref_speed_enabled), summary = stringResource(R.string.summary_pref_speed_enabled), checked = speedEnabled, onCheckedChange = { speedEnabled = it })
            SettingsSwitchItem(title = stringResource(R.string.title_pref_confirm_remove), summary = stringResource(R.string.summary_pref_confirm_remove), checked = confirmRemove, onCheckedChange = { confirmRemove = it })
            // After storing the value, this calls SettingsChangeManager.makeSetupGroupTab; the
            // group-all switch below does the same.
            SettingsSwitchItem(title = stringResource(R.string.title_pref_double_column_display), summary = stringResource(R.string.summary_pref_double_column_display), checked = doubleColumnDisplay, onCheckedChange = { doubleColumnDisplay = it; SettingsChangeManager.makeSetupGroupTab() })
            SettingsSwitchItem(title = stringResource(R.string.title_pref_group_all_display), summary = stringResource(R.string.summary_pref_group_all_display), checked = groupAllDisplay, onCheckedChange = { groupAllDisplay = it; SettingsChangeManager.makeSetupGroupTab() })
            SettingsListItem(title = stringResource(R.string.title_language), entries = languageList, entryValues = languageValuesList, selectedValue = language, onValueChange = { language = it })
            // Besides storing the chosen value, this passes the same string to
            // ThemeManager.setThemeMode at once.
            SettingsListItem(title = stringResource(R.string.title_pref_ui_mode_night), entries = uiModeNightList, entryValues = uiModeNightValueList, selectedValue = uiModeNight, onValueChange = { uiModeNight = it; ThemeManager.setThemeMode(it) })

            // VPN Settings
            PreferenceGroupHeader(title = stringResource(R.string.title_vpn_settings))
            SettingsSwitchItem(title = stringResource(R.string.title_pref_ipv6_enabled), summary = stringResource(R.string.summary_pref_ipv6_enabled), checked = ipv6Enabled, onCheckedChange = { ipv6Enabled = it })
            SettingsSwitchItem(title = stringResource(R.string.title_pref_prefer_ipv6), summary = stringResource(R.string.summary_pref_prefer_ipv6), checked = preferIpv6, onCheckedChange = { preferIpv6 = it })
            // Local DNS and several rows below are editable only in VPN mode.
            SettingsSwitchItem(title = stringResource(R.string.title_pref_local_dns_enabled), summary = stringResource(R.string.summary_pref_local_dns_enabled), checked = localDnsEnabled, onCheckedChange = { localDnsEnabled = it }, enabled = isVpnMode)
            // Fake DNS needs local DNS on, while the VPN DNS field below is editable only when
            // local DNS is off. So in VPN mode exactly one of the two is enabled, and outside VPN
            // mode neither is.
            SettingsSwitchItem(title = stringResource(R.string.title_pref_fake_dns_enabled), summary = stringResource(R.string.summary_pref_fake_dns_enabled), checked = fakeDnsEnabled, onCheckedChange = { fakeDnsEnabled = it }, enabled = isVpnMode && localDnsEnabled)
            SettingsEditItem(title = stringResource(R.string.title_pref_vpn_dns), value = vpnDns, onValueChange = { vpnDns = it }, enabled = isVpnMode && !localDnsEnabled)
            // Gated by localProxyEnabled, not the raw switch, so it stays editable while the hev
            // tunnel forces the proxy on.
            SettingsSwitchItem(title = stringResource(R.string.title_pref_append_http_proxy), summary = stringResource(R.string.summary_pref_append_http_proxy), checked = appendHttpProxy, onCheckedChange = { appendHttpProxy = it }, enabled = localProxyEnabled)
            SettingsListItem(title = stringResource(R.string.title_pref_vpn_bypass_lan), entries = vpnBypassLanList, entryValues = vpnBypassLanValueList, selectedValue = vpnBypassLan, onValueChange = { vpnBypassLan = it }, enabled = isVpnMode)
            SettingsListItem(title = stringResource(R.string.title_pref_vpn_interface_address), entries = vpnInterfaceAddressList, entryValues = vpnInterfaceAddressValueList, selectedValue = vpnInterfaceAddressConfigIndex, onValueChange = { vpnInterfaceAddressConfigIndex = it }, enabled = isVpnMode)
            // Marked numeric, but the MTU is still stored as text, and the empty default is kept
            // as it is.
            SettingsEditItem(title = stringResource(R.string.title_pref_vpn_mtu), value = vpnMtu, onValueChange = { vpnMtu = it }, enabled = isVpnMode, isNumeric = true)
            // Turning the hev tunnel on also sets enableLocalProxy to true if it was off, so the
            // stored switch agrees with the derived localProxyEnabled. Turning the tunnel off
            // leaves enableLocalProxy untouched.
            SettingsSwitchItem(title = stringResource(R.string.title_pref_use_hev_tunnel), summary = stringResource(R.string.summary_pref_use_hev_tunnel), checked = useHevTunnelV2, onCheckedChange = { useHevTunnelV2 = it; if (it && !enableLocalProxy) enableLocalProxy = true }, enabled = isVpnMode)
            SettingsListItem(title = stringResource(R.string.title_pref_hev_tunnel_loglevel), entries = hevTunnelLoglevelList, entryValues = hevTunnelLoglevelValueList, selectedValue = hevTunnelLoglevel, onValueChange = { hevTunnelLoglevel = it }, enabled = hevTunnelEnabled)
            SettingsEditItem(title = stringResource(R.string.title_pref_hev_tunnel_rw_timeout), value = hevTunnelRwTimeoutV2, onValueChange = { hevTunnelRwTimeoutV2 = it }, enabled = hevTunnelEnabled, isNumeric = true)

            // Core Settings
            PreferenceGroupHeader(title = stringResource(R.string.title_core_settings))
            SettingsSwitchItem(title = stringResource(R.string.title_pref_sniffing_enabled), summary = stringResource(R.string.summary_pref_sniffing_enabled), checked = sniffingEnabled, onCheckedChange = { sniffingEnabled = it })
            SettingsSwitchItem(title = stringResource(R.string.title_pref_route_only_enabled), summary = stringResource(R.string.summary_pref_route_only_enabled), checked = routeOnlyEnabled, onCheckedChange = { routeOnlyEnabled = it })
            // While the hev tunnel is active, the row is disabled and the callback also returns
            // early, so the stored value cannot change even if the callback fires. Turning the
            // proxy off also clears appendHttpProxy. For example, in VPN mode with hev off and
            // both proxy and append on, switching the proxy off stores false for both.
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_enable_local_proxy),
                summary = stringResource(R.string.summary_pref_enable_local_proxy),
                checked = enableLocalProxy,
                onCheckedChange = { isChecked ->
                    if (hevTunnelEnabled) return@SettingsSwitchItem
                    enableLocalProxy = isChecked
                    if (!isChecked && appendHttpProxy) appendHttpProxy = false
                },
                enabled = !hevTunnelEnabled
            )
            SettingsSwitchItem(title = stringResource(R.string.title_pref_proxy_sharing_enabled), summary = stringResource(R.string.summary_pref_proxy_sharing_enabled), checked = proxySharingEnabled, onCheckedChange = { proxySharingEnabled = it }, enabled = localProxyEnabled)
            SettingsSwitchItem(title = stringResource(R.string.title_pref_dynamic_socks_port), summary = stringResource(R.string.summary_pref_dynamic_socks_port), checked = dynamicSocksPort, onCheckedChange = { dynamicSocksPort = it }, enabled = localProxyEnabled)
            // For example, VPN mode with hev on gives localProxyEnabled true. With
            // dynamicSocksPort on, the port field is still disabled; with it off, the field is
            // enabled.
            SettingsEditItem(title = stringResource(R.string.title_pref_socks_port), value = socksPort, onValueChange = { socksPort = it }, enabled = localProxyEnabled && !dynamicSocksPort, isNumeric = true)
            SettingsEditItem(title = stringResource(R.string.title_pref_socks_username), value = socksUsername, onValueChange = { socksUsername = it }, enabled = localProxyEnabled)
            SettingsEditItem(title = stringResource(R.string.title_pref_socks_password), value = socksPassword, onValueChange = { socksPassword = it }, enabled = localProxyEnabled, isPassword = true)
            SettingsSwitchItem(title = stringResource(R.string.title_pref_socks_enable_udp), summary = stringResource(R.string.summary_pref_socks_enable_udp), checked = socksEnableUdp, onCheckedChange = { socksEnableUdp = it }, enabled = localProxyEnabled)
            // The DNS fields and the two lists below have no enabled condition, so they are
            // editable in every mode.
            SettingsEditItem(title = stringResource(R.string.title_pref_remote_dns), value = remoteDns, onValueChange = { remoteDns = it })
            SettingsEditItem(title = stringResource(R.string.title_pref_domestic_dns), value = domesticDns, onValueChange = { domesticDns = it })
            SettingsEditItem(title = stringResource(R.string.title_pref_dns_hosts), value = dnsHosts, onValueChange = { dnsHosts = it })
            SettingsListItem(title = stringResource(R.string.title_core_loglevel), entries = coreLoglevelList, entryValues = coreLoglevelValueList, selectedValue = coreLoglevel, onValueChange = { coreLoglevel = it })
            SettingsListItem(title = stringResource(R.string.title_outbound_domain_resolve_method), entries = outboundDomainResolveMethodList, entryValues = outboundDomainResolveMethodValueList, selectedValue = outboundDomainResolveMethod, onValueChange = { outboundDomainResolveMethod = it })

            // Mux Settings
            PreferenceGroupHeader(title = stringResource(R.string.title_mux_settings))
            SettingsSwitchItem(title = stringResource(R.string.title_pref_mux_enabled), summary = stringResource(R.string.summary_pref_mux_enabled), checked = muxEnabled, onCheckedChange = { muxEnabled = it })
            SettingsEditItem(title = stringResource(R.string.title_pref_mux_concurency), value = muxConcurrency, onValueChange = { muxConcurrency = it }, enabled = muxEnabled, isNumeric = true)
            SettingsEditItem(title = stringResource(R.string.title_pref_mux_xudp_concurency), value = muxXudpConcurrency, onValueChange = { muxXudpConcurrency = it }, enabled = muxEnabled, isNumeric = true)
            // Enabled only while mux is on and the parsed XUDP concurrency is zero or more. See
            // muxXudpConcurrencyInt for how unparsable text is treated.
            SettingsListItem(title = stringResource(R.string.title_pref_mux_xudp_quic), entries = muxXudpQuicList, entryValues = muxXudpQuicValueList, selectedValue = muxXudpQuic, onValueChange = { muxXudpQuic = it }, enabled = muxEnabled && muxXudpConcurrencyInt >= 0)

            // Fragment Settings
            PreferenceGroupHeader(title = stringResource(R.string.title_fragment_settings))
            // The fragment rows below are gated only by this switch, not by mode.
            SettingsSwitchItem(title = stringResource(R.string.title_pref_fragment_enabled), checked = fragmentEnabled, onCheckedChange = { fragmentEnabled = it })
            SettingsListItem(title = stringResource(R.string.title_pref_fragment_packets), entries = fragmentPacketsList, entryValues = fragmentPacketsValueList, selectedValue = fragmentPackets, onValueChange = { fragmentPackets = it }, enabled = fragmentEnabled)
            // Length and interval are free-text ranges, and no format check is done on them here.
            SettingsEditItem(title = stringResource(R.string.title_pref_fragment_length), value = fragmentLength, onValueChange = { fragmentLength = it }, enabled = fragmentEnabled)
            SettingsEditItem(title = stringResource(R.string.title_pref_fragment_interval), value = fragmentInterval, onValueChange = { fragmentInterval = it }, enabled = fragmentEnabled)
            SettingsEditItem(title = stringResource(R.string.title_pref_fragment_maxsplit), value = fragmentMaxsplit, onValueChange = { fragmentMaxsplit = it }, enabled = fragmentEnabled, isNumeric = true)

            // Observatory Settings
            PreferenceGroupHeader(title = stringResource(R.string.title_observatory_settings))
            // The validator's result is stored, not the raw text. A null result drops the edit, so
            // the field keeps its previous value. The load interval and timeout rows follow the
            // same rule.
            SettingsEditItem(title = stringResource(R.string.title_pref_observatory_least_ping_interval), value = observatoryLeastPingInterval, onValueChange = { newValue ->
                val result = viewModel.validateObservatoryDuration(newValue)
                if (result != null) {
                    observatoryLeastPingInterval = result
                }
            })
            SettingsEditItem(title = stringResource(R.string.title_pref_observatory_least_load_interval), value = observatoryLeastLoadInterval, onValueChange = { newValue ->
                val result = viewModel.validateObservatoryDuration(newValue)
                if (result != null) {
                    observatoryLeastLoadInterval = result
                }
            })
            SettingsListItem(title = stringResource(R.string.title_pref_observatory_least_load_method), entries = observatoryLeastLoadMethodList, entryValues = observatoryLeastLoadMethodValueList, selectedValue = observatoryLeastLoadMethod, onValueChange = { observatoryLeastLoadMethod = it })
            // Uses validateObservatorySampling instead of the duration check. A null result leaves
            // the stored sampling value unchanged.
            SettingsEditItem(title = stringResource(R.string.title_pref_observatory_least_load_sampling), value = observatoryLeastLoadSampling, onValueChange = { newValue ->
                val result = viewModel.validateObservatorySampling(newValue)
                if (result != null) {
                    observatoryLeastLoadSampling = result
                }
            }, isNumeric = true)
            SettingsEditItem(title = stringResource(R.string.title_pref_observatory_least_load_timeout), value = observatoryLeastLoadTimeout, onValueChange = { newValue ->
                val result = viewModel.validateObservatoryDuration(newValue)
                if (result != null) {
                    observatoryLeastLoadTimeout = result
                }
            })

            // Advanced Settings
            PreferenceGroupHeader(title = stringResource(R.string.title_advanced))
            // The advanced switches and fields store their input directly, with no validation;
            // real ping concurrency is numeric-styled text defaulting to "16".
            SettingsSwitchItem(title = stringResource(R.string.title_pref_is_booted), summary = stringResource(R.string.summary_pref_is_booted), checked = isBooted, onCheckedChange = { isBooted = it })
            SettingsSwitchItem(title = stringResource(R.string.title_pref_auto_remove_invalid_after_test), summary = stringResource(R.string.summary_pref_auto_remove_invalid_after_test), checked = autoRemoveInvalidAfterTest, onCheckedChange = { autoRemoveInvalidAfterTest = it })
            SettingsSwitchItem(title = stringResource(R.string.title_pref_auto_sort_after_test), summary = stringResource(R.string.summary_pref_auto_sort_after_test), checked = autoSortAfterTest, onCheckedChange = { autoSortAfterTest = it })
            SettingsEditItem(title = stringResource(R.string.title_pref_delay_test_url), value = delayTestUrl, onValueChange = { delayTestUrl = it })
            SettingsEditItem(title = stringResource(R.string.title_pref_real_ping_concurrency), value = realPingConcurrency, onValueChange = { realPingConcurrency = it }, isNumeric = true)
            SettingsEditItem(title = stringResource(R.string.title_pref_ip_api_url), value = ipApiUrl, onValueChange = { ipApiUrl = it })

            // Mode Settings
            PreferenceGroupHeader(title = stringResource(R.string.title_mode_settings))
            // Changing the mode changes isVpnMode and hevTunnelEnabled, which enable or disable
            // every VPN-only row and the hev and local proxy dependent rows above.
            SettingsListItem(title = stringResource(R.string.title_mode), entries = modeList, entryValues = modeValueList, selectedValue = mode, onValueChange = { mode = it })
            SettingsMenuItem(title = stringResource(R.string.title_mode_help), onClick = onModeHelpClicked)
            // When turning on while RootManager.cachedRoot() is false, the switch asks the view
            // model to check and request root, and only the callback stores true; until then the
            // stored value stays false. Turning off, or turning on when cachedRoot() is true,
            // stores the value directly.
            SettingsSwitchItem(title = stringResource(R.string.title_root_mode_enabled), summary = stringResource(R.string.summary_root_mode_enabled), checked = rootModeEnabled, onCheckedChange = { isChecked ->
                if (isChecked && !RootManager.cachedRoot()) {
                    viewModel.checkAndRequestRoot {
                        rootModeEnabled = true
                    }
                } else {
                    rootModeEnabled = isChecked
                }
            })
            // Uses the same root gate as the root mode switch but stores rootLanSharing instead.
            // The two switches are set independently.
            SettingsSwitchItem(title = stringResource(R.string.title_root_lan_sharing), summary = stringResource(R.string.summary_root_lan_sharing), checked = rootLanSharing, onCheckedChange = { isChecked ->
                if (isChecked && !RootManager.cachedRoot()) {
                    viewModel.checkAndRequestRoot {
                        rootLanSharing = true
                    }
                } else {
                    rootLanSharing = isChecked
                }
            })

            // Adds space after the last row at the end of the scrolled content.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
