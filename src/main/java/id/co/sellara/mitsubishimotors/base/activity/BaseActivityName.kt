package id.co.sellara.mitsubishimotors.base.activity

/** The screens' base activity under the package some files import it from. */
typealias BaseActivity = unnamed.BaseActivity
