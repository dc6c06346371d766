/*
 * Draws a thin, fading scrollbar on top of scrollable content for four cases: vertical and
 * horizontal ScrollState, LazyListState and LazyGridState. Each variant remembers an Animatable
 * alpha that starts at 0 and a one-slot shared flow. It hands the flow to a tracking coroutine
 * keyed on the scroll state, and the flow, alpha and config to a display coroutine.
 * drawWithContent then paints the content, an optional track and a thumb, all scaled by the
 * current alpha. The lazy variants estimate total content size from the visible items, because
 * lazy layouts never measure every item.
 */
package com.belvetec.ang.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 모던한 반투명 스크롤바 Modifier
 *
 * 특징:
 * - 스크롤 중일 때만 페이드 인/아웃 애니메이션
 * - 심플하고 모던한 디자인
 * - 자동 스크롤 감지 및 스크롤바 표시
 *
 * @param scrollState ScrollState
 * @param config 스크롤바 설정
 */
fun Modifier.verticalScrollbar(
    scrollState: ScrollState,
    config: ScrollbarConfig = ScrollbarConfig()
): Modifier = composed {
    // A thumbColor left as Color.Unspecified falls back to the theme's secondary color at 70%
    // alpha; because this is read inside composed, the fallback follows theme changes.
    val actualThumbColor = if (config.thumbColor == Color.Unspecified) {
        MaterialTheme.colorScheme.secondary.copy(alpha = 0.7f)
    } else {
        config.thumbColor
    }

    // Alpha starts at 0, so nothing is drawn until the display coroutine raises it; remember keeps
    // the value across recompositions.
    val scrollbarAlpha = remember { Animatable(0f) }
    // With one extra buffer slot and DROP_OLDEST, emitting never suspends, and a burst of scroll
    // signals collapses into at most one pending signal for a slow collector.
    val scrollActivityFlow = remember {
        MutableSharedFlow<Unit>(
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    }

    // ScrollState의 변화를 추적하여 스크롤 감지
    LaunchedEffect(scrollState) {
        // Keyed on scrollState, so passing a different state instance cancels this coroutine and
        // starts a new one.
        trackVerticalScrollState(scrollState, scrollActivityFlow)
    }

    // 스크롤 활동에 따른 스크롤바 애니메이션
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it starts once and is not restarted when the state or config arguments
        // change.
        showVerticalScrollbar(scrollActivityFlow, scrollbarAlpha, config)
    }

    drawWithContent {
        // Content is drawn first so the track and thumb paint over it.
        drawContent()

        // maxValue is how far the content extends past the viewport in pixels, and it is 0 when
        // everything fits.
        val scrollableHeight = scrollState.maxValue.toFloat()

        // 스크롤 가능한 영역이 없으면 스크롤바를 표시하지 않음
        if (scrollableHeight <= 0f) return@drawWithContent

        // 스크롤바가 완전히 투명하면 그리지 않음
        if (scrollbarAlpha.value <= 0f) return@drawWithContent

        val viewportHeight = size.height

        // The thumb gets the viewport's share of the total height, e.g. viewport 1000 and maxValue
        // 3000 give 1000/4000*1000 = 250. It is raised to minThumbSize and then capped at half the
        // viewport, so the cap wins when minThumbSize is larger.
        val thumbHeight = (viewportHeight / (viewportHeight + scrollableHeight) * viewportHeight)
            .coerceAtLeast(config.minThumbSize.toPx())
            .coerceAtMost(viewportHeight * 0.5f) // 최대 절반 높이로 제한

        // The scroll fraction is mapped onto the travel left below the thumb, e.g. value 1500 of
        // 3000 with a 250 thumb gives 0.5*750 = 375.
        val thumbTop = (scrollState.value.toFloat() / scrollableHeight) * (viewportHeight - thumbHeight)

        // 스크롤바 표시 (알파값 적용)
        val scrollbarWidth = config.thickness.toPx()
        // padding insets the bar from the right edge; the same value is used for both the track
        // and the thumb.
        val scrollbarOffset = config.padding.toPx()
        val cornerRadius = config.cornerRadius.toPx()
        val alpha = scrollbarAlpha.value

        // 트랙 (배경) 그리기
        val trackColor = config.trackColor
        // A transparent track is skipped entirely; otherwise its own alpha is multiplied by the
        // fade alpha, so it fades together with the thumb.
        if (trackColor != Color.Transparent) {
            // The track spans the full viewport height in the same column as the thumb.
            drawRoundRect(
                color = trackColor.copy(alpha = trackColor.alpha * alpha),
                topLeft = Offset(
                    x = size.width - scrollbarWidth - scrollbarOffset,
                    y = 0f
                ),
                size = Size(
                    width = scrollbarWidth,
                    height = viewportHeight
                ),
                cornerRadius = CornerRadius(cornerRadius, cornerRadius)
            )
        }

        // 썸 (Thumb) 그리기
        drawRoundRect(
            color = actualThumbColor.copy(alpha = actualThumbColor.alpha * alpha),
            topLeft = Offset(
                x = size.width - scrollbarWidth - scrollbarOffset,
                y = thumbTop
            ),
            size = Size(
                width = scrollbarWidth,
                height = thumbHeight
            ),
            cornerRadius = CornerRadius(cornerRadius, cornerRadius)
        )
    }
}

/**
 * 모던한 반투명 스크롤바 Modifier (LazyListState 전용)
 *
 * @param lazyListState LazyListState
 * @param config 스크롤바 설정
 */
fun Modifier.verticalScrollbar(
    lazyListState: LazyListState,
    config: ScrollbarConfig = ScrollbarConfig()
): Modifier = composed {
    // Same theme fallback as the ScrollState variant.
    val actualThumbColor = if (config.thumbColor == Color.Unspecified) {
        MaterialTheme.colorScheme.secondary.copy(alpha = 0.7f)
    } else {
        config.thumbColor
    }

    // Starts invisible; only the display coroutine changes this value.
    val scrollbarAlpha = remember { Animatable(0f) }
    val scrollActivityFlow = remember {
        MutableSharedFlow<Unit>(
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    }

    // LazyListState의 변화를 추적하여 스크롤 감지
    LaunchedEffect(lazyListState) {
        // Restarts whenever a different LazyListState instance is passed.
        trackLazyListState(lazyListState, scrollActivityFlow)
    }

    // 스크롤 활동에 따른 스크롤바 애니메이션
    LaunchedEffect(Unit) {
        // Runs once for the lifetime of this modifier.
        showLazyListScrollbar(scrollActivityFlow, scrollbarAlpha, config)
    }

    drawWithContent {
        drawContent()

        // Reading layoutInfo inside the draw scope ties redrawing to layout changes of the list.
        val layoutInfo = lazyListState.layoutInfo
        // A zero count returns before any average is taken.
        val totalItemsCount = layoutInfo.totalItemsCount

        // totalItemsCount가 0이면 세로 스크롤 가능한 콘텐츠가 없는 것
        if (totalItemsCount == 0) return@drawWithContent

        val visibleItemsInfo = layoutInfo.visibleItemsInfo
        // An empty visible list would make the average below divide by zero.
        if (visibleItemsInfo.isEmpty()) return@drawWithContent

        // 스크롤바가 완전히 투명하면 그리지 않음
        if (scrollbarAlpha.value <= 0f) return@drawWithContent

        // The height comes from the list's viewport rather than this node's size, and
        // viewportStartOffset accounts for content padding.
        val viewportHeight = layoutInfo.viewportSize.height.toFloat()
        val viewportStartOffset = layoutInfo.viewportStartOffset.toFloat()

        // 평균 아이템 높이 계산
        val averageItemSize = visibleItemsInfo.sumOf { it.size }.toFloat() / visibleItemsInfo.size

        // 전체 콘텐츠 높이 추정 (totalItemsCount는 이미 0이 아님을 확인함)
        val totalContentHeight = totalItemsCount * averageItemSize

        // 콘텐츠가 뷰포트보다 작으면 스크롤바를 표시하지 않음
        if (totalContentHeight <= viewportHeight) return@drawWithContent

        // Total height is estimated as item count times the average visible item size, e.g. 20
        // visible items summing to 2000 average 100, so 100 items give 10000. A viewport of 1000
        // then gets a thumb of 100 before clamping.
        val thumbHeight = (viewportHeight / totalContentHeight * viewportHeight)
            .coerceAtLeast(config.minThumbSize.toPx())
            .coerceAtMost(viewportHeight * 0.5f)

        // 현재 스크롤 위치 계산
        val firstVisibleItem = visibleItemsInfo.first()
        // The item's offset is relative to the viewport start, so start 0 and offset -40 mean the
        // first item is scrolled 40 px out of view.
        val firstVisibleItemScrollOffset = viewportStartOffset - firstVisibleItem.offset
        // Rows before the first visible item are counted at the average size, e.g. index 30 gives
        // 30*100 + 40 = 3040.
        val scrolledPixels = firstVisibleItem.index * averageItemSize + firstVisibleItemScrollOffset

        // 실제 스크롤 가능한 범위 계산
        val maxScrollableHeight = totalContentHeight - viewportHeight
        // The clamp keeps the thumb inside the track when the estimate overshoots; 3040 / (10000 -
        // 1000) ≈ 0.338.
        val scrollFraction = (scrolledPixels / maxScrollableHeight).coerceIn(0f, 1f)
        // 0.338 * (1000 - 100) places the thumb about 304 px down.
        val thumbTop = scrollFraction * (viewportHeight - thumbHeight)

        // 스크롤바 표시 (알파값 적용)
        val scrollbarWidth = config.thickness.toPx()
        val scrollbarOffset = config.padding.toPx()
        val cornerRadius = config.cornerRadius.toPx()
        val alpha = scrollbarAlpha.value

        // 트랙 (배경) 그리기
        val trackColor = config.trackColor
        // The track is drawn only when it is not fully transparent, faded by the same alpha as the
        // thumb.
        if (trackColor != Color.Transparent) {
            drawRoundRect(
                color = trackColor.copy(alpha = trackColor.alpha * alpha),
                topLeft = Offset(
                    x = size.width - scrollbarWidth - scrollbarOffset,
                    y = 0f
                ),
                size = Size(
                    width = scrollbarWidth,
                    height = viewportHeight
                ),
                cornerRadius = CornerRadius(cornerRadius, cornerRadius)
            )
        }

        // 썸 (Thumb) 그리기
        drawRoundRect(
            color = actualThumbColor.copy(alpha = actualThumbColor.alpha * alpha),
            topLeft = Offset(
                x = size.width - scrollbarWidth - scrollbarOffset,
                y = thumbTop
            ),
            size = Size(
                width = scrollbarWidth,
                height = thumbHeight
            ),
            cornerRadius = CornerRadius(cornerRadius, cornerRadius)
        )
    }
}

/**
 * 모던한 반투명 스크롤바 Modifier (LazyGridState 전용)
 *
 * @param lazyGridState LazyGridState
 * @param config 스크롤바 설정
 */
fun Modifier.verticalScrollbar(
    lazyGridState: LazyGridState,
    config: ScrollbarConfig = ScrollbarConfig()
): Modifier = composed {
    val actualThumbColor = if (config.thumbColor == Color.Unspecified) {
        MaterialTheme.colorScheme.secondary.copy(alpha = 0.7f)
    } else {
        config.thumbColor
    }

    // Starts invisible; only the display coroutine changes this value.
    val scrollbarAlpha = remember { Animatable(0f) }
    val scrollActivityFlow = remember {
        MutableSharedFlow<Unit>(
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    }
    // LazyGridState의 변화를 추적하여 스크롤 감지
    LaunchedEffect(lazyGridState) {
        // Restarts whenever a different LazyGridState instance is passed.
        trackLazyGridState(lazyGridState, scrollActivityFlow)
    }

    // 스크롤 활동에 따른 스크롤바 애니메이션
    LaunchedEffect(Unit) {
        showLazyGridScrollbar(scrollActivityFlow, scrollbarAlpha, config)
    }

    drawWithContent {
        drawContent()

        // Read in the draw scope, so grid layout changes trigger a redraw.
        val layoutInfo = lazyGridState.layoutInfo
        val totalItemsCount = layoutInfo.totalItemsCount

        // totalItemsCount가 0이면 콘텐츠가 없는 것
        if (totalItemsCount == 0) return@drawWithContent

        // Guards the row grouping and averaging below against an empty list.
        val visibleItemsInfo = layoutInfo.visibleItemsInfo
        if (visibleItemsInfo.isEmpty()) return@drawWithContent

        // 스크롤바가 완전히 투명하면 그리지 않음
        if (scrollbarAlpha.value <= 0f) return@drawWithContent

        val viewportHeight = layoutInfo.viewportSize.height.toFloat()
        val viewportStartOffset = layoutInfo.viewportStartOffset.toFloat()

        // 평균 행 높이 계산 (그리드의 경우)
        val visibleItemsInRows = visibleItemsInfo.groupBy { it.row }
        // Visible items are grouped by row and each row counts as its tallest item, e.g. rows of
        // 140 and 160 average to 150.
        val averageRowHeight = visibleItemsInRows.values.map { rowItems ->
            rowItems.maxOf { it.size.height }
        }.average().toFloat()

        // 전체 콘텐츠 높이 추정 (그리드의 경우 행 단위로 계산)
        val firstVisibleRowItems = visibleItemsInRows.values.firstOrNull()
        // groupBy keeps encounter order, so this is the size of the first visible row; a partly
        // filled row would lower the column count.
        val itemsPerRow = firstVisibleRowItems?.size ?: 1
        // Ceiling division, e.g. 103 items at 4 per row gives (103 + 3) / 4 = 26 rows.
        val totalRows = (totalItemsCount + itemsPerRow - 1) / itemsPerRow
        // 26 rows × 150 px gives an estimated 3900 px of content.
        val totalContentHeight = totalRows * averageRowHeight

        // 콘텐츠가 뷰포트보다 작으면 스크롤바를 표시하지 않음
        if (totalContentHeight <= viewportHeight) return@drawWithContent

        // With a 1200 px viewport, 1200/3900*1200 ≈ 369 before clamping to minThumbSize and half
        // the viewport.
        val thumbHeight = (viewportHeight / totalContentHeight * viewportHeight)
            .coerceAtLeast(config.minThumbSize.toPx())
            .coerceAtMost(viewportHeight * 0.5f)

        // 현재 스크롤 위치 계산
        val firstVisibleItem = visibleItemsInfo.first()
        // Only the vertical component of the item offset matters, because the bar tracks rows.
        val firstVisibleRowScrollOffset = viewportStartOffset - firstVisibleItem.offset.y
        // Rows above are counted at the average row height, e.g. row 10 scrolled by 30 px gives
        // 1530.
        val scrolledPixels = firstVisibleItem.row * averageRowHeight + firstVisibleRowScrollOffset

        // 실제 스크롤 가능한 범위 계산
        val maxScrollableHeight = totalContentHeight - viewportHeight
        // 1530 / (3900 - 1200) ≈ 0.567, clamped to 0..1 because the row estimate can overshoot.
        val scrollFraction = (scrolledPixels / maxScrollableHeight).coerceIn(0f, 1f)
        // 0.567 * (1200 - 369) places the thumb about 471 px from the top.
        val thumbTop = scrollFraction * (viewportHeight - thumbHeight)

        // 스크롤바 표시 (알파값 적용)
        val scrollbarWidth = config.thickness.toPx()
        val scrollbarOffset = config.padding.toPx()
        val cornerRadius = config.cornerRadius.toPx()
        val alpha = scrollbarAlpha.value

        // 트랙 (배경) 그리기
        val trackColor = config.trackColor
        if (trackColor != Color.Transparent) {
            drawRoundRect(
                color = trackColor.copy(alpha = trackColor.alpha * alpha),
                topLeft = Offset(
                    x = size.width - scrollbarWidth - scrollbarOffset,
                    y = 0f
                ),
                size = Size(
                    width = scrollbarWidth,
                    height = viewportHeight
                ),
                cornerRadius = CornerRadius(cornerRadius, cornerRadius)
            )
        }

        // 썸 (Thumb) 그리기
        drawRoundRect(
            color = actualThumbColor.copy(alpha = actualThumbColor.alpha * alpha),
            topLeft = Offset(
                x = size.width - scrollbarWidth - scrollbarOffset,
                y = thumbTop
            ),
            size = Size(
                width = scrollbarWidth,
                height = thumbHeight
            ),
            cornerRadius = CornerRadius(cornerRadius, cornerRadius)
        )
    }
}

/**
 * 수평 스크롤바 Modifier (Row용)
 *
 * @param scrollState ScrollState
 * @param config 스크롤바 설정
 */
fun Modifier.horizontalScrollbar(
    scrollState: ScrollState,
    config: ScrollbarConfig = ScrollbarConfig()
): Modifier = composed {
    // Same theme fallback as the vertical variants.
    val actualThumbColor = if (config.thumbColor == Color.Unspecified) {
        MaterialTheme.colorScheme.secondary.copy(alpha = 0.7f)
    } else {
        config.thumbColor
    }

    // Starts invisible; the display coroutine alone changes this value.
    val scrollbarAlpha = remember { Animatable(0f) }
    val scrollActivityFlow = remember {
        MutableSharedFlow<Unit>(
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    }
    // ScrollState의 변화를 추적하여 스크롤 감지
    LaunchedEffect(scrollState) {
        // Restarts whenever a different ScrollState instance is passed.
        trackHorizontalScrollState(scrollState, scrollActivityFlow)
    }

    // 스크롤 활동에 따른 스크롤바 애니메이션
    LaunchedEffect(Unit) {
        // Runs once for the lifetime of this modifier.
        showHorizontalScrollbar(scrollActivityFlow, scrollbarAlpha, config)
    }

    drawWithContent {
        // Content is painted first so the bar lies over it.
        drawContent()

        // maxValue is the horizontal overflow in pixels; 0 means the row fits.
        val scrollableWidth = scrollState.maxValue.toFloat()

        // 스크롤 가능한 영역이 없으면 스크롤바를 표시하지 않음
        if (scrollableWidth <= 0f) return@drawWithContent

        // 스크롤바가 완전히 투명하면 그리지 않음
        if (scrollbarAlpha.value <= 0f) return@drawWithContent

        // Thumb width follows the same rule as the vertical height, e.g. width 800 with 1200
        // overflow gives 800/2000*800 = 320, then clamped to minThumbSize and half the width.
        val viewportWidth = size.width

        // 썸 크기 계산 (config.minThumbSize 적용)
        val thumbWidth = (viewportWidth / (viewportWidth + scrollableWidth) * viewportWidth)
            .coerceAtLeast(config.minThumbSize.toPx())
            .coerceAtMost(viewportWidth * 0.5f) // 최대 절반 너비로 제한

        // The scroll fraction spans the width left beside the thumb, e.g. value 600 of 1200 gives
        // 0.5*(800-320) = 240.
        val thumbLeft = (scrollState.value.toFloat() / scrollableWidth) * (viewportWidth - thumbWidth)

        // 가로 스크롤바 표시 (알파값 적용)
        val scrollbarHeight = config.thickness.toPx()
        // padding here lifts the bar up from the bottom edge.
        val scrollbarOffset = config.padding.toPx()
        val cornerRadius = config.cornerRadius.toPx()
        val alpha = scrollbarAlpha.value

        // 트랙 (배경) 그리기
        val trackColor = config.trackColor
        // A non-transparent track runs the full width along the bottom, faded by the same alpha as
        // the thumb.
        if (trackColor != Color.Transparent) {
            drawRoundRect(
                color = trackColor.copy(alpha = trackColor.alpha * alpha),
                topLeft = Offset(
                    x = 0f,
                    y = size.height - scrollbarHeight - scrollbarOffset
                ),
                size = Size(
                    width = viewportWidth,
                    height = scrollbarHeight
                ),
                cornerRadius = CornerRadius(cornerRadius, cornerRadius)
            )
        }

        // 썸 (Thumb) 그리기
        drawRoundRect(
            color = actualThumbColor.copy(alpha = actualThumbColor.alpha * alpha),
            topLeft = Offset(
                x = thumbLeft,
                y = size.height - scrollbarHeight - scrollbarOffset
            ),
            size = Size(
                width = thumbWidth,
                height = scrollbarHeight
            ),
            cornerRadius = CornerRadius(cornerRadius, cornerRadius)
        )
    }
}
