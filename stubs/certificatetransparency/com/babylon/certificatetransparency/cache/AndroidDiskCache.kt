// Stand-in for com.babylon.certificatetransparency.cache.AndroidDiskCache, written from how this
// project's code calls it: the served successor's disk cache under the old name.
package com.babylon.certificatetransparency.cache

typealias AndroidDiskCache = com.appmattus.certificatetransparency.cache.AndroidDiskCache
