/*
 * The two sections of the balance screen, BOARD and OATH.
 */
package com.ixdeno.edictagui.screen.balance

enum class BalanceSection { BOARD, OATH }
