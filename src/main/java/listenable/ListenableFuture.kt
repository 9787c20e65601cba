package listenable

typealias ListenableFuture = concurrent.ObservableFuture
