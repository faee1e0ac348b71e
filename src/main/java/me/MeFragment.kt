package me

/** MainActivity's Me tab. */
typealias MeFragment = app.mine.MinePageFragment
