package common

typealias Preconditions = support.Checks
