/*
 * Enumerates four login kinds: TLoginNone, TLoginAutoLogin, TLoginGetActive and TLoginLogin.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

enum LoginType {
    TLoginNone,
    TLoginAutoLogin,
    TLoginGetActive,
    TLoginLogin
}
