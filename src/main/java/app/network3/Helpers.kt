package app.network3

/** Told of a UDP test's packets as they go; UdpTest hands its runner none unless it has one. */
interface Helpers
