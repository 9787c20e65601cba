package adapter

/** A future made by support.FutureAdapter from a resolver. */
class AdaptedFuture : concurrent.ObservableFuture()
