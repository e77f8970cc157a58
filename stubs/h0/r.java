// Stand-in name for okhttp3.Protocol (an enum, so it cannot be extended): the same constant names, handed on by name
// when h0.q_2 builds the client.
package h0;

public enum r {
    HTTP_1_0,
    HTTP_1_1,
    SPDY_3,
    HTTP_2,
    H2_PRIOR_KNOWLEDGE
}
