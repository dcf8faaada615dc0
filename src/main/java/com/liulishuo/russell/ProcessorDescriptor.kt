/*
 * A tag type identifying a processor, as BindOAuthCodeDescriptor does through its toString.
 */
package com.liulishuo.russell

interface ProcessorDescriptor
