package com.liulishuo.thanos.performance

/**
 * Implementing pages get isNeedLoadData, so their finish waits for onPageResumed.
 */
interface ResumeAware {
  // Marks this page's data as loaded so its display can be reported as finished
  fun onPageResumed() {
    PageCollector.endElement(this)
  }
}
