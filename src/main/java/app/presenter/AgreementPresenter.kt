package app.presenter

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity

/**
 * The agreement screen's logic; its members come in with the agree button's handler.
 */
class AgreementPresenter(val view: AgreementActivity)
