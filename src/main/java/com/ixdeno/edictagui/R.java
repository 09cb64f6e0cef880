package com.ixdeno.edictagui;

public final class R {
    private R() {}
}
