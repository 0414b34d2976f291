package com.cyretra.wallet;

public final class BuildConfig {
}
