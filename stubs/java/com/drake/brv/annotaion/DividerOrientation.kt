// Stand-in for drake BRV's DividerOrientation (served only from JitPack).
package com.drake.brv.annotaion

enum class DividerOrientation { VERTICAL, HORIZONTAL, GRID }
