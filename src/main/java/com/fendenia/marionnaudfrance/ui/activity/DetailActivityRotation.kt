package com.fendenia.marionnaudfrance.ui.activity

/** A DetailActivity that may rotate (the manifest leaves its orientation free), e.g. for barcodes. */
class DetailActivityRotation : DetailActivity()
