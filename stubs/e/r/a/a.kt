// Stand-in for the runtime permission requester's result (library not served by any registry).
package e.r.a

/**
 * The outcome of one request: [b] all granted, [c] the system would show a rationale for one refused.
 */
class a(val a: String, val b: Boolean, val c: Boolean)
