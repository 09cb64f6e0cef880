/*
 * Declares a closed set of events for the rules screen, each a data class carrying an id or a
 * payload-free object; because the interface is sealed, a `when` over it can be exhaustive without
 * an else branch.
 */
package com.ixdeno.edictagui.screen.rules

import java.util.UUID

sealed interface RulesEvent {
	/**
	 * The id is nullable, so an event with no selected rule can be expressed; every rule action
	 * below requires a non-null id.
	 */
	data class SelectRule (val value: UUID?): RulesEvent
	object PulledDown: RulesEvent

	data class Breach(val ruleId: UUID): RulesEvent
	data class Excuse(val ruleId: UUID): RulesEvent
	data class RequestProof(val ruleId: UUID): RulesEvent
	data class Confess(val ruleId: UUID): RulesEvent
	data class ScheduleProof(val ruleId: UUID): RulesEvent
	data class EditRule(val ruleId: UUID): RulesEvent

	data class Activate(val ruleId: UUID): RulesEvent
	data class Deactivate(val ruleId: UUID): RulesEvent

	data class DeleteRule(val ruleId: UUID): RulesEvent
	object AddRule: RulesEvent
	object AddTemplate: RulesEvent
	object SuggestRule: RulesEvent

	/**
	 * These template events carry a templateId rather than a ruleId.
	 */
	data class SuggestTemplate(val templateId: UUID): RulesEvent
	data class UnPublishTemplate(val templateId: UUID): RulesEvent
	data class PublishTemplate(val templateId: UUID): RulesEvent

	data class EditTemplate(val templateId: UUID): RulesEvent

	data class DeleteTemplate(val templateId: UUID): RulesEvent
	data class AssignTemplate(val templateId: UUID): RulesEvent

	data class RejectSuggestion(val ruleId: UUID): RulesEvent
	data class AcceptSuggestion(val ruleId: UUID): RulesEvent

	/**
	 * Like SelectRule, the id may be null.
	 */
	data class SelectTemplate(val value: UUID?): RulesEvent
}
