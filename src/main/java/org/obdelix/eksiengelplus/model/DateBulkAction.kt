/*
 * The actions a date-based bulk run can apply, each as a relation mode and type; the two
 * "undo and follow" actions follow every user after the undo.
 */
package org.obdelix.eksiengelplus.model

/**
 * "Tarihe göre toplu işlem" eylemleri; adları `bulk_act_*` metinleriyle eşleşir.
 *
 * @property thenFollow whether each user is followed once [mode] on [targetType] succeeded.
 */
enum class DateBulkAction(
    val mode: BanMode,
    val targetType: TargetType,
    val thenFollow: Boolean = false,
) {
    ENGELLE(BanMode.BAN, TargetType.USER),
    ENGEL_KALDIR(BanMode.UNDOBAN, TargetType.USER),
    ENGEL_KALDIR_TAKIP(BanMode.UNDOBAN, TargetType.USER, thenFollow = true),
    SESSIZE_AL(BanMode.BAN, TargetType.MUTE),
    SESSIZDEN_CIKAR(BanMode.UNDOBAN, TargetType.MUTE),
    SESSIZDEN_CIKAR_TAKIP(BanMode.UNDOBAN, TargetType.MUTE, thenFollow = true),
    TAKIP_ET(BanMode.BAN, TargetType.FOLLOW),
    TAKIPTEN_CIKAR(BanMode.UNDOBAN, TargetType.FOLLOW),
}
