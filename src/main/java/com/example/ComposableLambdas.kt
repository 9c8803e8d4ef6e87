package com.example

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.example.ui.theme.MyApplicationTheme

/**
 * Лямбда (функция) № 1: Основной контент экрана (MyBrainLiveScreen)
 * Вызывается в Scaffold.
 */
internal val screenContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
    MyBrainLiveScreen(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
    )
}

/**
 * Лямбда (функция) № 2: Кадр интерфейса (Scaffold)
 * Создает размеры и каркас приложения.
 */
internal val scaffoldContent: @Composable () -> Unit = {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        contentWindowInsets = WindowInsets.safeDrawing,
        content = screenContent
    )
}

/**
 * Лямбда (функция) № 3: Включение Темы (MyApplicationTheme)
 * Самый верхний уровень декорации.
 */
internal val themedRoot: @Composable () -> Unit = {
    MyApplicationTheme(
        content = scaffoldContent
    )
}

/**
 * Лямбда (функция) № 4: Текст кнопки "Да" в диалоге спидрана (stringResource)
 */
internal val speedrunYesText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.dialog_speedrun_btn_yes)
    )
}

/**
 * Лямбда (функция) № 5: Текст кнопки "Нет" в диалоге спидрана (stringResource)
 */
internal val speedrunNoText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.dialog_speedrun_btn_no)
    )
}

/**
 * Лямбда (функция) № 6: Заголовок диалога спидрана (stringResource)
 */
internal val speedrunTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.dialog_speedrun_title),
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.ExtraBold,
        style = MaterialTheme.typography.titleLarge
    )
}

/**
 * Лямбда (функция) № 7: Текст кнопки "Закрыть" в диалоге «О приложении» (stringResource)
 */
internal val aboutCloseText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.about_btn_close)
    )
}

/**
 * Лямбда (функция) № 8: Заголовок диалога «О приложении» (stringResource)
 */
internal val aboutTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.about_title),
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.ExtraBold,
        style = MaterialTheme.typography.titleLarge
    )
}

/**
 * Лямбда (функция) № 9: Иконка информации
 */
internal val infoIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Info,
        contentDescription = "О приложении",
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * Лямбда (функция) № 10: Иконка сброса (Refresh)
 */
internal val refreshIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "Сбросить текущее",
        tint = MaterialTheme.colorScheme.secondary
    )
}

/**
 * Лямбда (функция) № 11: Вызов основного экрана MyBrainLiveScreen() с параметрами по умолчанию
 */
internal val defaultScreen: @Composable () -> Unit = {
    MyBrainLiveScreen()
}
