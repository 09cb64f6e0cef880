/*
 * Turns string keys, such as those carried in data, into text from the active language table. tr
 * reads the current Strings object from T and matches the key against a fixed list of literal
 * keys. It then returns the matching member of that object, so the result follows whatever
 * language was last set through T.setLanguage. Nothing is cached here: each call looks the key up
 * again, and a key with no branch comes back exactly as it was given.
 */
package com.ixdeno.edictagui.localization

/**
 * Stateless singleton whose only member, tr, can be called from any place holding a key, including
 * composable code. Because tr reads T.strings, which is backed by mutableStateOf, a call made
 * during composition is recorded as a read of that state, and the caller recomposes after a
 * language change. A String returned by tr and then kept elsewhere, for instance in a field or a
 * list, does not update by itself when the language changes. It must be fetched again through tr.
 */
object Translator {
    /**
     * Translates a key into its localized text. Unknown keys are returned unchanged,
     * null or blank keys yield an empty string.
     *
     * @param key detail key. Format: underscore separated words. First word is a category, e.g. message.
     *
     */
    fun tr(key: String?) : String {
        // The blank check runs before any lookup, so null, empty and whitespace-only keys never
        // reach the when and never read T.strings. Keys with surrounding spaces are not blank,
        // though, and are matched as given. For example, tr(" action_ok") finds no branch and
        // returns " action_ok" with its leading space, while tr("   ") returns an empty string and
        // tr(null) does too.
        return if(key.isNullOrBlank())
            ""
        else
            with(T.strings) {
                // Each branch compares the key with a string literal by equality,
                // case-sensitively, and the first equal literal picks the member. The match is on
                // the literal on the left, not on the member's name, so callers must pass exactly
                // that text. Since with is inline, the return in the else branch exits tr itself
                // and hands back the unchanged key: tr("value_sex_other") gives "value_sex_other".
                // To make a new key translatable, add a branch here alongside the Strings member
                // it returns. A member without a branch is never reachable through tr.
                when (key) {
                    "msg_rule_request_proof_subject" -> msg_rule_request_proof_subject
                    "msg_task_redo_proof_body" -> msg_task_redo_proof_body
                    "msg_invite_withdraw_subject" -> msg_invite_withdraw_subject
                    "msg_task_proof_body" -> msg_task_proof_body
                    "value_sex_male" -> value_sex_male
                    "msg_application_accept_body" -> msg_application_accept_body
                    "msg_rule_draft_accept_subject" -> msg_rule_draft_accept_subject
                    "msg_task_reject_proof_body" -> msg_task_reject_proof_body
                    "info_verify_code_invalid" -> info_verify_code_invalid
                    "msg_invite_create_subject" -> msg_invite_create_subject
                    "msg_punishment_reject_proof_body" -> msg_punishment_reject_proof_body
                    "msg_task_draft_create_body" -> msg_task_draft_create_body
                    "msg_rule_breach_body" -> msg_rule_breach_body
                    "msg_rule_deactivate_body" -> msg_rule_deactivate_body
                    "msg_punishment_draft_create_body" -> msg_punishment_draft_create_body
                    "msg_rule_draft_accept_body" -> msg_rule_draft_accept_body
                    "msg_rule_activate_subject" -> msg_rule_activate_subject
                    "msg_invite_reject_subject" -> msg_invite_reject_subject
                    "msg_rule_confession_body" -> msg_rule_confession_body
                    "tsk_proof_request_subject" -> tsk_proof_request_subject
                    "msg_rule_activate_body" -> msg_rule_activate_body
                    "msg_punishment_draft_create_subject" -> msg_punishment_draft_create_subject
                    "msg_application_accept_subject" -> msg_application_accept_subject
                    "msg_rule_create_body" -> msg_rule_create_body
                    "msg_punishment_proof_body" -> msg_punishment_proof_body
                    "info_registration_sent" -> info_registration_sent
                    "msg_task_draft_create_subject" -> msg_task_draft_create_subject
                    "info_invitation_delete_failed" -> info_invitation_delete_failed
                    "value_code_required" -> value_code_required
                    "msg_application_reject_body" -> msg_application_reject_body
                    "msg_rule_confession_subject" -> msg_rule_confession_subject
                    "dialog_reset_password" -> dialog_reset_password
                    "msg_punishment_draft_reject_subject" -> msg_punishment_draft_reject_subject
                    "msg_invite_withdraw_body" -> msg_invite_withdraw_body
                    "msg_rule_deactivate_subject" -> msg_rule_deactivate_subject
                    "msg_relation_termination_request_withdraw_body" -> msg_relation_termination_request_withdraw_body
                    "msg_invite_create_body" -> msg_invite_create_body
                    "msg_task_draft_reject_subject" -> msg_task_draft_reject_subject
                    "msg_punishment_redo_proof_subject" -> msg_punishment_redo_proof_subject
                    "info_login_error" -> info_login_error
                    "msg_relation_request_termination_subject" -> msg_relation_request_termination_subject
                    "msg_rule_breach_subject" -> msg_rule_breach_subject
                    "info_network_error" -> info_network_error
                    "value_role_active" -> value_role_active
                    "msg_rule_draft_reject_body" -> msg_rule_draft_reject_body
                    "msg_punishment_reject_proof_subject" -> msg_punishment_reject_proof_subject
                    "msg_task_reject_proof_subject" -> msg_task_reject_proof_subject
                    "msg_task_draft_accept_body" -> msg_task_draft_accept_body
                    "value_sex_female" -> value_sex_female
                    "msg_relation_terminate_subject" -> msg_relation_terminate_subject
                    "msg_punishment_draft_accept_body" -> msg_punishment_draft_accept_body
                    "msg_task_create_subject" -> msg_task_create_subject
                    "msg_application_withdraw_body" -> msg_application_withdraw_body
                    "msg_relation_termination_request_auto_accept_body" -> msg_relation_termination_request_auto_accept_body
                    "msg_punishment_accept_proof_subject" -> msg_punishment_accept_proof_subject
                    "value_role_passive" -> value_role_passive
                    "msg_relation_termination_request_accept_body" -> msg_relation_termination_request_accept_body
                    "msg_task_accept_proof_subject" -> msg_task_accept_proof_subject
                    "msg_relation_bind_body" -> msg_relation_bind_body
                    "prefix_starts_at" -> prefix_starts_at
                    "dialog_verify_email" -> dialog_verify_email
                    "msg_invite_accept_subject" -> msg_invite_accept_subject
                    "page_profile_create" -> page_profile_create
                    "msg_punishment_create_subject" -> msg_punishment_create_subject
                    "dialog_info" -> dialog_info
                    "action_register" -> action_register
                    "msg_invite_accept_body" -> msg_invite_accept_body
                    "msg_task_redo_proof_subject" -> msg_task_redo_proof_subject
                    "info_registration_urlerror" -> info_registration_urlerror
                    "msg_task_draft_reject_body" -> msg_task_draft_reject_body
                    "msg_punishment_create_body" -> msg_punishment_create_body
                    "msg_relation_termination_request_auto_accept_subject" -> msg_relation_termination_request_auto_accept_subject
                    "action_ok" -> action_ok
                    "msg_punishment_draft_reject_body" -> msg_punishment_draft_reject_body
                    "msg_application_withdraw_subject" -> msg_application_withdraw_subject
                    "msg_rule_request_proof_body" -> msg_rule_request_proof_body
                    "msg_relation_termination_request_accept_subject" -> msg_relation_termination_request_accept_subject
                    "msg_punishment_draft_accept_subject" -> msg_punishment_draft_accept_subject
                    "msg_relation_request_termination_body" -> msg_relation_request_termination_body
                    "msg_task_draft_accept_subject" -> msg_task_draft_accept_subject
                    "msg_relation_termination_request_deny_subject" -> msg_relation_termination_request_deny_subject
                    "msg_relation_bind_subject" -> msg_relation_bind_subject
                    "msg_task_accept_proof_body" -> msg_task_accept_proof_body
                    "info_verifiction_code_missing" -> info_verification_code_missing
                    "msg_rule_excuse_subject" -> msg_rule_excuse_subject
                    "dialog_registration_error" -> dialog_registration_error
                    "msg_punishment_accept_proof_body" -> msg_punishment_accept_proof_body
                    "msg_relation_termination_request_deny_body" -> msg_relation_termination_request_deny_body
                    "msg_rule_create_subject" -> msg_rule_create_subject
                    "msg_rule_draft_create_subject" -> msg_rule_draft_create_subject
                    "dialog_error" -> dialog_error
                    "dialog_warning" -> dialog_warning
                    "msg_invite_reject_body" -> msg_invite_reject_body
                    "prefix_until" -> prefix_until
                    "msg_task_create_body" -> msg_task_create_body
                    "msg_rule_draft_reject_subject" -> msg_rule_draft_reject_subject
                    "msg_task_proof_subject" -> msg_task_proof_subject
                    "msg_punishment_proof_subject" -> msg_punishment_proof_subject
                    "tsk_proof_request_body" -> tsk_proof_request_body
                    "action_cancel" -> action_cancel
                    "msg_application_create_subject" -> msg_application_create_subject
                    "msg_application_create_body" -> msg_application_create_body
                    "msg_rule_excuse_body" -> msg_rule_excuse_body
                    "msg_application_reject_subject" -> msg_application_reject_subject
                    "info_registration_tokenerror" -> info_registration_tokenerror
                    "action_save" -> action_save
                    "msg_rule_draft_create_body" -> msg_rule_draft_create_body
                    "info_invitation_accept_failed" -> info_invitation_accept_failed
                    "dialog_login_error" -> dialog_login_error
                    "msg_relation_terminate_body" -> msg_relation_terminate_body
                    "page_register" -> page_register
                    "action_login" -> action_login
                    "msg_punishment_redo_proof_body" -> msg_punishment_redo_proof_body
                    "value_sex_diverse" -> value_sex_diverse
                    "msg_relation_termination_request_withdraw_subject" -> msg_relation_termination_request_withdraw_subject
                    "page_registration_email" -> page_registration_email
                    else -> return key
                }
            }
    }
}
