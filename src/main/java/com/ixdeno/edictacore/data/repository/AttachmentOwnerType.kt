/*
 * Declares ten enum constants naming owner kinds, from profile and message to three template
 * kinds.
 */
package com.ixdeno.edictacore.data.repository

enum class AttachmentOwnerType {
    PROFILE,
    MESSAGE,
    RULE,
    TASK_ASSIGNMENT,
    TASK_PROOF,
    PUNISHMENT_ASSIGNMENT,
    PUNISHMENT_PROOF,
    RULETEMPLATE,
    TASKTEMPLATE,
    PUNISHMENTTEMPLATE
}
