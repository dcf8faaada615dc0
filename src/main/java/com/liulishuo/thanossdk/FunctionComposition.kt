package com.liulishuo.thanossdk

// Applies g first, then this.
fun <A, B, C, D> (((C) -> D)).composeBinary(g: (A, B) -> C): (A, B) -> D =
    { param1: A, param2: B ->
        this.invoke(g.invoke(param1, param2))
    }

// Applies g first, then this.
fun <A, B, C, D, E> (((D) -> E)).composeTernary(g: (A, B, C) -> D): (A, B, C) -> E =
    { param1: A, param2: B, param3: C ->
        this.invoke(g.invoke(param1, param2, param3))
    }

// Applies g first, then this.
fun <A, B, C> (((B) -> C)).composeUnaryReversed(g: (A) -> B): (A) -> C =
    { param ->
        this.invoke(g.invoke(param))
    }

// Applies this first, then g.
fun <A, B, C, D> (((A, B) -> C)).composeBinaryPost(g: (C) -> D): (A, B) -> D =
    { param1: A, param2: B ->
        g.invoke(invoke(param1, param2))
    }

// Applies this first, then g.
fun <A, B, C, D, E> (((A, B, C) -> D)).composeTernaryPost(g: (D) -> E): (A, B, C) -> E =
    { param1: A, param2: B, param3: C ->
        g.invoke(invoke(param1, param2, param3))
    }

// Applies this first, then g.
fun <A, B, C> (((A) -> B)).composeUnary(g: (B) -> C): (A) -> C =
    { param -> g.invoke(invoke(param)) }
