/*
 * Every user action the profile screen can report: edit events carry the field's new value, while
 * objects without parameters signal commands such as saving, cancelling or choosing a photo
 * source.
 */
package com.ixdeno.edictagui.screen.profile

import kotlinx.datetime.LocalDate

sealed interface ProfileEvent {
    data class DisplayNameChanged(val value: String) : ProfileEvent

    /**
     * The nullable date lets an event report that no birthday is set.
     */
    data class BirthdayChanged(val value: LocalDate?) : ProfileEvent    //ToDo review what to do with datepicker state
    data class SexChanged(val value: String) : ProfileEvent
    data class HandleChanged(val value: String) : ProfileEvent
    object ChangeAvatarClicked : ProfileEvent
    data class RoleChanged(val value: String) : ProfileEvent

    /**
     * Carries the picked photo's location as a plain string.
     */
    data class PhotoPicked(val uri: String) : ProfileEvent
    data class DeletePhoto(val urlOrUri: String) : ProfileEvent
    data class SexualPreferenceChanged(val value: String) : ProfileEvent
    data class BioChanged(val value: String) : ProfileEvent
    data class VisibleChanged(val value: Boolean) : ProfileEvent
    data class TerminateChanged(val value: Boolean) : ProfileEvent

    object Save : ProfileEvent
    object Cancel : ProfileEvent

    object AddPhotoFromCamera : ProfileEvent
    object AddPhotoFromGallery : ProfileEvent
}
