/*
 * Lets CompletionSource from the completion package be used under the tasks package name.
 */
package tasks

typealias TaskCompletionSource = completion.CompletionSource
