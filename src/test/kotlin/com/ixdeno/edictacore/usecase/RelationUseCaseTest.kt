/*
 * Runs RelationUseCase's termination steps on a relation stored at the shared backend.
 * TestBackend.asUser switches sessions, so the request is sent as me and the denial and the
 * acceptance as partner. After each step the row is read again through RelationRepository. Finally
 * the backend's message rows for this relation show one notice per step, with its sender.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.Relation
import com.ixdeno.edictacore.domain.RelationStatus
import com.ixdeno.zalratia.TestBackend
import java.util.UUID
import kotlin.time.Clock
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The relation's termination steps: requested with a stamp, denied back to active, accepted by deleting it; each tells the partner. */
@RunWith(RobolectricTestRunner::class)
class RelationUseCaseTest {
    @Test
    fun aTerminationRequestIsStampedADenialClearsItAndAnAcceptanceEndsTheRelation() {
        val me = TestBackend.newUser()
        val partner = TestBackend.newUser()
        // A random id keeps the message filter below to this test's rows, since the backend serves
        // every test in the JVM.
        val relation = Relation(UUID.randomUUID(), me.id, partner.id, Clock.System.now(), RelationStatus.ACTIVE, true, null)
        TestBackend.asUser(me.email, me.password) {
            // getOrThrow makes a failed store fail the test here rather than at the reads that
            // follow.
            RelationRepository().store(relation).getOrThrow()
            RelationUseCase().requestTermination(relation.id)
            val requested = RelationRepository().get(relation.id)!!
            assertEquals(RelationStatus.TERMINATION_REQUESTED, requested.status)
            assertNotNull(requested.terminationRequestedAt)
        }
        TestBackend.asUser(partner.email, partner.password) {
            RelationUseCase().denyTerminationRequest(relation.id)
            val denied = RelationRepository().get(relation.id)!!
            assertEquals(RelationStatus.ACTIVE, denied.status)
            assertNull(denied.terminationRequestedAt)
            // Acceptance comes after the denial has set the status back to ACTIVE, and it still
            // removes the row, so get returns null.
            RelationUseCase().acceptTerminationRequest(relation.id)
            assertNull(RelationRepository().get(relation.id))
        }
        // Notices are matched by object_id. The list comparison also pins their order as the
        // backend holds them, request first.
        val messages = TestBackend.stub.rows("message").filter { it["object_id"]?.jsonPrimitive?.content == relation.id.toString() }
        assertEquals(
            listOf(
                "msg_relation_request_termination_subject" to me.id,
                "msg_relation_termination_request_deny_subject" to partner.id,
                "msg_relation_termination_request_accept_subject" to partner.id,
            ).map { (subject, sender) -> subject to sender.toString() },
            messages.map { it["subject"]?.jsonPrimitive?.content to it["sender_id"]?.jsonPrimitive?.content },
        )
    }
}
